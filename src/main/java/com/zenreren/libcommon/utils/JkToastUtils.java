/*
 * Shows short toasts with the application context, optionally centred on screen, from any calling
 * thread.
 */
package com.zenreren.libcommon.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.zenreren.libcommon.AppGlobals;

/**
 * Toast 提示，可在任意线程调用
 */
public class JkToastUtils {

    public static void showToast(String msg) {
        show(msg, false);
    }

    public static void showCenterToast(String msg) {
        show(msg, true);
    }

    private static void show(String msg, boolean center) {
        Runnable task = () -> {
            Toast toast = Toast.makeText(AppGlobals.Companion.getApplication(), msg, Toast.LENGTH_SHORT);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        };
        // On the main thread the toast shows right away; from any other thread it is posted to the
        // main looper and appears asynchronously.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
