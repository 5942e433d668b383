/*
 * Builds a lock-screen activity around the engine. onCreate lets the window show over the
 * keyguard, passes a fresh GL view to the subclass's init, then runs the subclass hook. The
 * subclass must set _renderer in init: getCocos2dxRenderer returns it, and scene loads are dropped
 * while it is null. Receivers are registered only when the subclass calls registerAllReceivers,
 * and onDestroy unregisters the phone-state receiver if one exists.
 */
package com.tallatix.engine.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.tallatix.coc.extra.NativeCallbackCenter;
import com.tallatix.coc.extra.OnNativeCallbackListener;
import com.tallatix.coc.extra.OnReplaceSenceListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Lock screen shown over the keyguard. The subclass builds its content around the engine view in
 * init and creates the renderer there. An incoming or active call closes the lock screen.
 */
public abstract class BaseUnlockActivity extends Activity implements OnNativeCallbackListener {
    protected Cocos2dxRenderer _renderer;
    private BroadcastReceiver phoneStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        init(new Cocos2dxGLSurfaceView(this));
        onFinishedCreateView(savedInstanceState);
    }

    /**
     * Sets the content around the given engine view and gives it a renderer.
     */
    protected abstract void init(Cocos2dxGLSurfaceView cocos2dxGLSurfaceView);

    /**
     * Runs at the end of onCreate, after init.
     */
    protected void onFinishedCreateView(Bundle savedInstanceState) {
    }

    /**
     * Call at most once: the field keeps only the latest receiver, and onDestroy unregisters just
     * that one.
     */
    protected void registerAllReceivers() {
        phoneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each phone-state change is checked against the current call state. Ringing or an
                // active call finishes the activity, while a change back to idle does not.
                if (isCalling()) {
                    finish();
                }
            }
        };
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    protected boolean isCalling() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and off-hook differ from idle, so either counts as a call.
        return tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    protected boolean isAndroidEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    protected boolean isMakeBackgroundTransparent() {
        return false;
    }

    /**
     * Asks the engine to show the scene in resDir. The listener hears onReplaceStart and
     * onReplaceEnd later; with no dir (nothing imported yet) the plain fill stays and it hears
     * nothing.
     */
    protected void loadResDirAsync(String resDir, boolean isPreview, OnReplaceSenceListener listener) {
        NativeCallbackCenter.onReloadSceneByResDir(this, resDir, isPreview, listener);
    }

    @Override
    public Cocos2dxRenderer getCocos2dxRenderer() {
        // Null until the subclass's init assigns it.
        return _renderer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
    }
}
