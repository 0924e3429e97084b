/*
 * Renders a laid-out View's current appearance into a new ARGB_8888 bitmap of the same size.
 */
package com.zenreren.libcommon.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 图片工具
 */
public class JkImageUtils {

    /**
     * 把 View 当前的样子画成 Bitmap，View 还没有大小时返回 null
     */
    public static Bitmap getViewBitmap(View view) {
        // Before layout, width and height are zero, and createBitmap rejects zero sizes.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
