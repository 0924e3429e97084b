/*
 * Reads the install channel from the manifest meta-data key UMENG_CHANNEL and falls back to a
 * fixed default channel when it is absent, empty or the lookup fails.
 */
package com.zenreren.libcommon.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenreren.libcommon.AppGlobals;

/**
 * 字符串工具
 */
public class JkStringUtils {

    private static final String DEFAULT_CHANNEL = "official";

    /**
     * 渠道号：读取清单 meta-data 里的 UMENG_CHANNEL，没有则为默认渠道
     */
    public static String getAppChannel() {
        try {
            Context context = AppGlobals.Companion.getApplication();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // Bundle.get returns an Object because a numeric meta-data value is stored as a
                // number, e.g. 1001 as an Integer; toString gives "1001" either way.
                Object channel = metaData.get("UMENG_CHANNEL");
                // An empty channel value counts as missing and leads to the default.
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only the package lookup failure is caught; it is logged and the default returned.
            JkLogUtils.e("JkStringUtils", "getAppChannel: " + e.getMessage());
        }
        return DEFAULT_CHANNEL;
    }
}
