/*
 * Returns the user-visible Android release string, such as "10".
 */
package lib.common.device.util;

import android.os.Build;

public final class SystemInfo {

    private SystemInfo() {
    }

    /**
     * 系统版本, 如 "10"
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
