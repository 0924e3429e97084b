/*
 * Converts dp to whole pixels using the application's display density.
 */
package com.zenreren.libcommon.utils;

import com.zenreren.libcommon.AppGlobals;

/**
 * 尺寸换算
 */
public class JkPixUtils {

    public static int dp2px(float dp) {
        float density = AppGlobals.Companion.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives (int)28.0 = 28.
        return (int) (dp * density + 0.5f);
    }
}
