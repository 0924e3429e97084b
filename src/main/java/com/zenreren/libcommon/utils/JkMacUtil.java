/*
 * Singleton that reads the hardware address of the network interface named wlan0 and formats it as
 * colon-separated uppercase hex pairs. It falls back to a fixed default string when there is no
 * such interface, no address or an exception.
 */
package com.zenreren.libcommon.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备 MAC 地址
 */
public class JkMacUtil {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private static volatile JkMacUtil sInstance;

    private JkMacUtil() {
    }

    public static JkMacUtil get() {
        if (sInstance == null) {
            synchronized (JkMacUtil.class) {
                if (sInstance == null) {
                    sInstance = new JkMacUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 读取 wlan0 的 MAC，读不到时返回系统给出的默认值
     */
    public String getMac() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The name match ignores case, and every other interface is skipped.
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    // Once wlan0 is found without an address, the loop stops and the default is
                    // returned; other interfaces are not tried.
                    break;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    // Formatter treats a negative byte as its unsigned value, so each byte gives
                    // exactly two digits: bytes 0x00, 0x1A and 0xA4 become "00:1A:A4".
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // Any failure, including a failed interface enumeration, is logged and ends in the
            // default.
            JkLogUtils.e("JkMacUtil", "getMac: " + e.getMessage());
        }
        return DEFAULT_MAC;
    }
}
