/*
 * Starts LockAndUnLockScreenService on any broadcast it receives, as long as the device runs
 * Android 7.1 or lower and the locker switch is on; otherwise it does nothing.
 */
package com.tallatix.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;

/**
 * 用于保护解锁服务
 */
public class UnlockProtectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;//android 8.0以上 不显示解锁
        }
        if(DownloadDatabaseHelper.getInstance(context).isLockerEnabled()) {
            Intent service = new Intent(context, LockAndUnLockScreenService.class);
            context.startService(service);
        }
    }
}
