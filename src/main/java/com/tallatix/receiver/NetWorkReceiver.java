/*
 * Turns connectivity broadcasts into listener callbacks. Each broadcast makes NetworkUtil re-check
 * the current connection state using the application instance, and the one registered listener
 * gets onConnected or onDisconnected.
 */
package com.tallatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallatix.AhaApplication;
import com.tallatix.util.NetworkUtil;

public class NetWorkReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity is checked against the application object rather than the given context, so
        // nothing is reported before that instance exists.
        if (AhaApplication.getInstance() == null) {
            return;
        }

        if (NetworkUtil.isConnected(AhaApplication.getInstance())) {
            if (listener != null) {
                listener.onConnected();
            }
        } else {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    public interface NetworkStateListener {
        void onConnected();

        void onDisconnected();
    }
}
