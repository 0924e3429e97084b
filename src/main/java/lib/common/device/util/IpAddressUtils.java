/*
 * Scans the network interfaces for the first non-loopback address of the requested family and
 * returns it as text. It returns an empty string when none matches or enumeration fails.
 */
package lib.common.device.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class IpAddressUtils {

    private IpAddressUtils() {
    }

    /**
     * 本机第一个非回环地址; useIPv4 为 true 取 IPv4, 否则取 IPv6; 没有时返回 ""
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down or are loopback are passed over entirely.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                // The first match in enumeration order wins, across all interfaces that are up.
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        // The host address of an IPv4 match is returned without any change.
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && !isIPv4) {
                        // 去掉网卡后缀, 如 fe80::1%wlan0
                        String host = address.getHostAddress();
                        int index = host.indexOf('%');
                        // An address with no suffix is returned as is; link-local IPv6 addresses
                        // are not excluded, so one can be returned.
                        return index < 0 ? host : host.substring(0, index);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during enumeration gives an empty string.
            return "";
        }
        return "";
    }
}
