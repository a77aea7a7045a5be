/*
 * Static wrappers over android.util.Log. log, debug and error use the fixed tag "JLog", while
 * logError and logTagged take a caller's tag and join their arguments with single spaces.
 */
package com.norbelor.sdk.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logging over android.util.Log.
 */
public class JLog {

    private static final String TAG = "JLog";

    public static void log(String msg) {
        // String.valueOf turns null into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(String tag, Object... args) {
        // For example, logError("Net", "code", 404) logs "code 404".
        Log.e(tag, TextUtils.join(" ", args));
    }

    public static void logTagged(String tag, Object... args) {
        Log.d(tag, TextUtils.join(" ", args));
    }

    public static void debug(String label, Object obj) {
        Log.d(TAG, label + obj);
    }

    public static void error(String label, Object obj) {
        Log.e(TAG, label + obj);
    }
}
