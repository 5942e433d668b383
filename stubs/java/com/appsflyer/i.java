// Stand-in for the AppsFlyer SDK's main class (shrunk name i): c = the instance, a = stop or resume
// tracking, b = hand over a push token. Plain: it logs, and keeps the last token.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class i {
    private static final i INSTANCE = new i();

    private String token;

    public static i c() {
        return INSTANCE;
    }

    public synchronized void a(boolean stop, Context context) {
        Log.i("AppsFlyer", "tracking stopped=" + stop);
    }

    public synchronized void b(Context context, String token) {
        this.token = token;
        Log.i("AppsFlyer", "token " + token);
    }

    /** The last token handed over, so that a run can observe it. */
    public synchronized String getToken() {
        return token;
    }
}
