/*
 * Static readers of device details: the Android ID, the SIM operator name and code from
 * TelephonyManager, and the Build model and brand. The Android ID and SIM readers turn a null
 * result, or a missing TelephonyManager, into an empty string.
 */
package com.zenreren.libcommon.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zenreren.libcommon.AppGlobals;

/**
 * 手机信息
 */
public class JkPhoneUtils {

    public static String readAndroidId() {
        String androidId = Settings.Secure.getString(AppGlobals.Companion.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * 运营商名称
     */
    public static String getSimOperatorName() {
        TelephonyManager manager = getTelephonyManager();
        String name = manager == null ? null : manager.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * SIM 卡运营商（MCC+MNC）
     */
    public static String getSimOperator() {
        TelephonyManager manager = getTelephonyManager();
        // The code is MCC followed by MNC, for example "46000" for MCC 460 and MNC 00; it is empty
        // when there is no SIM or the manager is missing.
        String operator = manager == null ? null : manager.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileBrand() {
        return Build.BRAND;
    }

    /**
     * Looked up from the application on each call; the SIM readers guard against it being null.
     */
    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) AppGlobals.Companion.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
