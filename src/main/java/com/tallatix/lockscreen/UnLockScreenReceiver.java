/*
 * Handles broadcasts only on Android 7.1 and lower, and only while the locker switch is on. On
 * screen-on, when no call is active, it opens ActLockScreen through a PendingIntent, and for every
 * broadcast that gets past both checks it starts LockAndUnLockScreenService.
 */
package com.tallatix.lockscreen;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tallatix.ad.LogUtil;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;

public class UnLockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;//android 8.0以上 不显示解锁
        }
        if(!DownloadDatabaseHelper.getInstance(context).isLockerEnabled()) {
            LogUtil.e("screen lock is off");
            return;//解锁开关
        }
        //亮屏
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any state other than idle, that is ringing or off-hook, counts as a call and blocks
            // the lock page.
            boolean isCalling = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            if(!isCalling){
                try {
                    //启动unlock 页面
                    PendingIntent pendingIntent = buildUnlockIntent(context);
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for every action that passes both checks, whether it is screen-on or not and
        // whether or not a call blocked the lock page.
        Intent service = new Intent(context, LockAndUnLockScreenService.class);
        context.startService(service);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras, so
     * each send carries the locker path that is saved at that moment.
     */
    private PendingIntent buildUnlockIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ActLockScreen.class);
        String resDirPath = DownloadDatabaseHelper.getInstance(context).getLockerPath();
        LogUtil.d("LivewWallpaperService Locker getWallpaperResDirPath preview is false,path=" + resDirPath);
        intent.putExtra("unlockResFilePath", resDirPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return PendingIntent
                .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
