/*
 * Lazily created singleton that copies plain text to the system clipboard and reads text back from
 * it. It fetches the ClipboardManager from the application on every call.
 */
package com.zenreren.libcommon.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zenreren.libcommon.AppGlobals;

/**
 * 剪贴板
 */
public class JkClipboardUtils {

    private static volatile JkClipboardUtils sInstance;

    private JkClipboardUtils() {
    }

    public static JkClipboardUtils get() {
        // Double-checked locking on the volatile field makes concurrent first calls share one
        // instance.
        if (sInstance == null) {
            synchronized (JkClipboardUtils.class) {
                if (sInstance == null) {
                    sInstance = new JkClipboardUtils();
                }
            }
        }
        return sInstance;
    }

    private ClipboardManager getManager() {
        return (ClipboardManager) AppGlobals.Companion.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * 复制文字到剪贴板
     */
    public void copyStrToClipboard(String text) {
        getManager().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 读取剪贴板里的文字，没有则返回空字符串
     */
    public String getClipboardContent() {
        ClipData clipData = getManager().getPrimaryClip();
        // A missing clip or a clip with no items gives an empty string rather than null.
        if (clipData == null || clipData.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read, and coerceToText turns a non-text item, such as a URI, into
        // text.
        CharSequence text = clipData.getItemAt(0).coerceToText(AppGlobals.Companion.getApplication());
        return text == null ? "" : text.toString();
    }
}
