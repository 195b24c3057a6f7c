/*
 * Reads and writes boolean flags in the private preferences file "share_data".
 */
package com.telvotra.smxdaily.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean SharedPreferences by key.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // object must be a Boolean: another type throws ClassCastException, and null fails on
        // unboxing.
        editor.putBoolean(key, (Boolean) object);
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // defaultObject is returned when the key is absent, and it too must be a non-null Boolean.
        return sp.getBoolean(key, (Boolean) defaultObject);
    }
}
