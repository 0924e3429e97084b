/*
 * Reads and writes string and int values in one private SharedPreferences file, fetched from the
 * application on each call.
 */
package com.zenreren.libcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenreren.libcommon.AppGlobals;

/**
 * SharedPreferences 存取
 */
public class JkSharedPreUtils {

    private static final String FILE_NAME = "jk_shared_pre";

    private static SharedPreferences getPreferences() {
        // All keys live in this one file, so renaming it leaves earlier stored values unread.
        return AppGlobals.Companion.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getPreferenceString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setPreferenceString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following read sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * A key that holds a value of another type makes getInt throw ClassCastException.
     */
    public static int getPreferenceInteger(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }
}
