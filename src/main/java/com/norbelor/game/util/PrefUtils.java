/*
 * Static wrappers over private SharedPreferences files. Each call looks up the file by name.
 * Writes go through apply, which updates the in-memory values at once and saves to disk in the
 * background, so a read straight after a write already sees the new value.
 */
package com.norbelor.game.util;

import android.content.Context;

/**
 * Reads and writes values in a named SharedPreferences file.
 */
public class PrefUtils {

    public static void putLong(Context context, String file, String key, long value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * defValue is returned when the key is absent from the file.
     */
    public static long getLong(Context context, String file, String key, long defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
