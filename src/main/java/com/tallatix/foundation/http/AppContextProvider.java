/*
 * Keeps one static Context that init stores and getAppContext returns; getAppContext gives null
 * until init has run.
 */
package com.tallatix.foundation.http;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. Set once by the
 * Application in onCreate.
 */
public final class AppContextProvider {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
