/*
 * Tells whether an app with a given package name is installed by asking the PackageManager for its
 * info, with NameNotFoundException meaning absent.
 */
package com.zenreren.libcommon.utils;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenreren.libcommon.AppGlobals;

/**
 * 应用包工具
 */
public class JkPackageUtils {

    /**
     * 该包名的应用是否已安装
     */
    public static boolean checkApkExits(String packageName) {
        // A null or empty name returns false without querying.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            AppGlobals.Companion.getApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 该包名的应用是否已安装
     */
    public static boolean getPackage(String packageName) {
        // Plain alias of checkApkExits with the same result.
        return checkApkExits(packageName);
    }
}
