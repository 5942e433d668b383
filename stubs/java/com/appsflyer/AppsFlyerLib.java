// Stand-in for the AppsFlyer SDK's AppsFlyerLib (attribution): getInstance, stopTracking and
// updateServerUninstallToken (hands over the push token). Plain: it logs, and keeps the last token.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String token;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs here; the AppsFlyer SDK's stopTracking actually halts its tracking.
     */
    public synchronized void stopTracking(boolean stop, Context context) {
        Log.i("AppsFlyer", "tracking stopped=" + stop);
    }

    public synchronized void updateServerUninstallToken(Context context, String token) {
        this.token = token;
        Log.i("AppsFlyer", "token " + token);
    }

    /** The last token handed over, so that a run can observe it. */
    public synchronized String getToken() {
        return token;
    }
}
