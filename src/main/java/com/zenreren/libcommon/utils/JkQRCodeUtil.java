/*
 * Encodes text as a QR code with ZXing and paints the module matrix into a black-on-white ARGB
 * bitmap of the requested size. It returns null for empty content, non-positive sizes or any
 * encoding failure.
 */
package com.zenreren.libcommon.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class JkQRCodeUtil {

    /**
     * 生成黑白二维码，失败返回 null
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII text such as Chinese be encoded correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Sets the quiet zone around the code to one module wide.
            hints.put(EncodeHintType.MARGIN, 1);
            // The writer scales the code to fill a matrix of at least width by height.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: with width 200, the point x 3, y 2 lands at
                    // index 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // For example, content too long for any QR version fails here and gives null.
            JkLogUtils.e("JkQRCodeUtil", "createQRCodeBitmap: " + e.getMessage());
            return null;
        }
    }
}
