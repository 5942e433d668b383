/*
 * Shows a lock screen that runs a Cocos2dx scene behind a clock overlay and can be swiped away.
 * init builds the view tree once: a text field, the GL surface and the inflated clock layout go
 * into a FrameLayout inside a SwipeBackLayout, and a renderer is hooked up whose native callbacks
 * come back to this activity. When the engine reports it is ready, onEngineInitialized loads the
 * resource folder named by the unlockResFilePath intent extra. onFinishedCreateView publishes the
 * activity as the static instance and the NativeCallbackCenter listener, and onDestroy clears
 * both.
 */
package com.tallatix.lockscreen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextClock;

import com.tallatix.ad.LogUtil;
import com.tallatix.coc.extra.NativeCallbackCenter;
import com.tallatix.coc.extra.OnReplaceSenceListener;
import com.tallatix.engine.locker.BaseUnlockActivity;
import com.tallatix.widget.SwipeBackLayout;

import diy.photo.editor.frame.live.wallpaper.R;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class ActLockScreen extends BaseUnlockActivity implements OnReplaceSenceListener {

    private FrameLayout rootLayout;

    /**
     * Reapplies the immersive flag set used in onFinishedCreateView on every focus change, so the
     * status and navigation bars stay hidden when the window regains focus; View.VISIBLE is 0 and
     * adds no bit.
     */
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void init(Cocos2dxGLSurfaceView cocos2dxGLSurfaceView) {
        long time = System.currentTimeMillis();
        this.registerAllReceivers();
        // During a call the whole process is terminated and the method returns before any view is
        // built, though the receivers above are already registered by then.
        if(isCalling()){
            Cocos2dxHelper.terminateProcess();
            return ;
        }
        // The no-title feature has to be requested before setContentView, which is called at the
        // end of this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The null check makes the view tree get built only once, even if init runs again on the
        // same activity.
        if (this.rootLayout == null) {
            ViewGroup.LayoutParams fullSizeParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this);
            swipeBackLayout.setLayoutParams(fullSizeParams);
            rootLayout = new FrameLayout(this);
            rootLayout.setLayoutParams(fullSizeParams);

            ViewGroup.LayoutParams editTextParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Cocos2dxEditText editText = new Cocos2dxEditText(this);
            editText.setLayoutParams(editTextParams);
            rootLayout.addView(editText);
            // Children draw in the order they are added, so the lock layout added below sits over
            // the GL surface, which sits over the edit text.
            rootLayout.addView(cocos2dxGLSurfaceView);

            View lockScreenView = View.inflate(this, R.layout.screen_lock, null);
            TextClock timeClock = lockScreenView.findViewById(R.id.time);
            TextClock dateClock = lockScreenView.findViewById(R.id.date);
            ImageButton buttonUnLock = lockScreenView.findViewById(R.id.ibt_arrow);
            timeClock.setTypeface(Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf"));
            dateClock.setTypeface(Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf"));
            rootLayout.addView(lockScreenView);
            // Moves the unlock arrow 800 px down over 2000 ms and then back; REVERSE with INFINITE
            // keeps it bouncing between 0 and 800 forever.
            ObjectAnimator translationY = ObjectAnimator.ofFloat(buttonUnLock, "translationY", 800);
            translationY.setDuration(2000);
            translationY.setInterpolator(new AccelerateDecelerateInterpolator());
            translationY.setRepeatCount(ValueAnimator.INFINITE);
            translationY.setRepeatMode(ValueAnimator.REVERSE);
            translationY.start();
            // On an emulator the surface asks for 8 bits each of red, green, blue and alpha, a
            // 16-bit depth buffer and no stencil buffer.
            if (this.isAndroidEmulator()) {
                cocos2dxGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            }
            _renderer = new Cocos2dxRenderer(isMakeBackgroundTransparent());
            _renderer.setOnNativeCallbackListener(this);
            cocos2dxGLSurfaceView.setCocos2dxRenderer(_renderer);

            cocos2dxGLSurfaceView.setCocos2dxEditText(editText);
            swipeBackLayout.addView(rootLayout);
            this.setContentView(swipeBackLayout);
            swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.SwipeBackFinishActivityListener(this));
        }
        Log.i("lockperf", "init结束:" + (System.currentTimeMillis() - time));
    }

    /**
     * The engine is paused in onStop rather than onPause, so it keeps running while the lock
     * screen is only partly covered; onResume starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Cocos2dxHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cocos2dxHelper.onResume();
    }

    /**
     * onDestroy sets the static instance and the native callback listener back to null, so neither
     * outlives this activity.
     */
    protected void onFinishedCreateView(Bundle savedInstanceState) {
        super.onFinishedCreateView(savedInstanceState);
        NativeCallbackCenter.setListener(this);
        instance = this;
        getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The path comes from the extra that UnLockScreenReceiver.buildUnlockIntent fills from the
     * saved locker path; passing this routes the scene swap to onReplaceStart and onReplaceEnd,
     * which only log it.
     */
    @Override
    public void onEngineInitialized() {
        String path = getIntent().getStringExtra("unlockResFilePath");
        LogUtil.e("lock screen path is " + path);
        getIntent().getBooleanExtra("updateScene", false);
        this.loadResDirAsync(path, false, this);
    }

    @Override
    public void onReplaceStart() {
        LogUtil.e("lock screen onReplaceStart");
    }

    @Override
    public void onReplaceEnd() {
        LogUtil.e("lock screen onReplaceEnd");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        NativeCallbackCenter.setListener(null);
    }

    /**
     * Holds the live lock screen from onFinishedCreateView until onDestroy, and null otherwise.
     */
    private static ActLockScreen instance;
}
