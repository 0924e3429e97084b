/*
 * Writes debug and error log lines under a caller-given tag, prefixing each message with the
 * owner's simple class name, or "null" when no owner is passed.
 */
package app.common.core.log;

import android.util.Log;

/**
 * 日志输出, 带上调用者的类名
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(Object owner, String tag, String msg) {
        Log.d(tag, ownerName(owner) + ": " + msg);
    }

    public static void error(Object owner, String tag, String msg) {
        Log.e(tag, ownerName(owner) + ": " + msg);
    }

    private static String ownerName(Object owner) {
        return owner == null ? "null" : owner.getClass().getSimpleName();
    }
}
