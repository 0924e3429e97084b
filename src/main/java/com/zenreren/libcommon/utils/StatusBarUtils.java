/*
 * Returns the system status bar height in pixels by looking up the platform dimension resource
 * status_bar_height by name.
 */
package com.zenreren.libcommon.utils;

import android.content.res.Resources;

import com.zenreren.libcommon.AppGlobals;

/**
 * 状态栏
 */
public class StatusBarUtils {

    /**
     * 系统状态栏高度（px）
     */
    public static int getStatusBarHeight() {
        Resources resources = AppGlobals.Companion.getApplication().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and then the height is 0.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
