/*
 * Thin wrappers over android.util.Log that write debug, error and info messages, all under the one
 * tag AhaLog.
 */
package com.tallatix.ad;

import android.util.Log;

/**
 * Log output of the app under one tag.
 */
public class LogUtil {

    private static final String TAG = "AhaLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
