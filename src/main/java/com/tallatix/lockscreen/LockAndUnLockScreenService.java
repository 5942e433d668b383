/*
 * Background service with no binding that exists to keep a runtime ScreenOn receiver alive.
 * onCreate registers the receiver and onDestroy unregisters the same instance. The sticky start
 * result lets the system bring the service back, and so the receiver, after the process is killed.
 */
package com.tallatix.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps UnLockScreenReceiver registered for screen-on, which only reaches receivers registered at
 * run time, so the lock screen can be shown each time the screen turns on.
 */
public class LockAndUnLockScreenService extends Service {
    private UnLockScreenReceiver unLockScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        unLockScreenReceiver = new UnLockScreenReceiver();
        // Registered once per service instance; repeated start calls do not register it again.
        registerReceiver(unLockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, which runs onCreate
        // and re-registers the receiver.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Uses the same instance that onCreate registered.
        unregisterReceiver(unLockScreenReceiver);
        super.onDestroy();
    }
}
