/*
 * Answers network questions in two ways: one asks ConnectivityManager directly, the other reads
 * the connection state kept in the shared DeviceInfo.
 */
package com.tallatix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tallatix.foundation.http.DeviceInfo;

public class NetworkUtil {

    /**
     * True when there is an active network that is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A network that is still connecting counts as available, so this can be true before data
        // can flow.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        return DeviceInfo.getInstance().isNetworkConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        return connMgr == null ? null : connMgr.getActiveNetworkInfo();
    }
}
