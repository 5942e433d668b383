/*
 * Typed get and put wrappers over one private SharedPreferences file, "diy_collection", which
 * every caller shares (EventTracker reads "uploadStatistics" from it). With a null context, a put
 * is dropped and a get returns the given default.
 */
package com.tallatix.util;

import android.content.Context;

public class PrefsHelper {

    /**
     * Renaming this points every caller at a new, empty file, and values saved under the old name
     * are no longer read.
     */
    private static final String PREFS_NAME = "diy_collection";

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so an
     * immediate getString already sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    /**
     * Returns the default when the key is missing. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        if (context != null) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
        }

        return defValue;
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context != null) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
        }

        return defValue;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Falls back to defValue for a missing key or a null context, which callers such as
     * EventTracker use to mean "off".
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context != null) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
        }

        return defValue;
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
        }
    }

    /**
     * Reads a long stored by putLong under the same key in the shared file, or returns defValue.
     */
    public static long getLong(Context context, String key, long defValue) {
        if (context != null) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
        }

        return defValue;
    }

}
