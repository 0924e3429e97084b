/*
 * Reads the device IMEI from TelephonyManager, using getImei from API 26 and getDeviceId below it.
 * A missing service, a null result or any thrown exception gives an empty string.
 */
package lib.common.device.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenreren.libcommon.AppGlobals;

public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /**
     * IMEI; 需要 READ_PHONE_STATE, Android 10 起普通应用读不到, 读不到时返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            Context context = AppGlobals.Companion.getApplication();
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return "";
            }
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
