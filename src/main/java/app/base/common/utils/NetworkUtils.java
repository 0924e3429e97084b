/*
 * Maps the active connection reported by ConnectivityManager to one of four labels. It falls back
 * to "none" when there is no service, no active network, no connection or no permission.
 */
package app.base.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型: "wifi" / "mobile" / "other" / "none"
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    return "other";
            }
        } catch (SecurityException e) {
            // getActiveNetworkInfo needs ACCESS_NETWORK_STATE; without it the SecurityException is
            // reported as no network.
            return "none";
        }
    }
}
