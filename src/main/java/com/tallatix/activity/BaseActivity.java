/*
 * Provides shared screen helpers: toasts that can be shown from any thread, and ways to start
 * another screen with a slide-in-from-right transition. A screen can be started right away, with
 * an optional Parcelable under the "param_name" extra, or after a delay. Delayed opens are queued
 * on activityHandler as what-0 messages that carry the target class, and onDestroy clears that
 * queue.
 */
package com.tallatix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import diy.photo.editor.frame.live.wallpaper.R;

/**
 * 描述:  BaseActivity,统一处理一些与Activity相关的业务接口
 */

public class BaseActivity extends AppCompatActivity {
    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity. Only
     * what 0 is handled, and msg.obj must be a Class or the cast throws.
     */
    public Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Intent intent = new Intent(BaseActivity.this, (Class<?>) msg.obj);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right_in, R.anim.activity_out_none);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showToast(final CharSequence text) {
        showToastWithDuration(text, Toast.LENGTH_LONG);
    }

    public void showToastWithDuration(final CharSequence text, final int duration) {
        // When the caller is already on the main thread, the toast is shown at once; from any
        // other thread it is posted through runOnUiThread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(BaseActivity.this, text, duration).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseActivity.this, text, duration).show();
                }
            });
        }
    }

    /**
     * For example, a delay of 500 opens the screen half a second later, unless onDestroy removes
     * the message first.
     */
    public void openActivityDelayed(Class activity, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = activity;
        activityHandler.sendMessageDelayed(msg, delayMillis);
    }

    public void openActivity(Class activity) {
        openActivityWithParam(activity, null);
    }

    /**
     * With a null param no extra is added. The transition override has to follow startActivity to
     * take effect for that start.
     */
    public void openActivityWithParam(Class activity, Parcelable param) {
        Intent intent = new Intent(BaseActivity.this, activity);
        if (param != null) {
            intent.putExtra("param_name", param);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_out_none);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A delayed open or countdown step still queued must not start a screen from here.
        activityHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reverse transition: the screen underneath stays put while this one slides out to the right.
     */
    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.activity_out_none, R.anim.activity_right_out);
    }

    public Context getActivityContext() {
        return BaseActivity.this;
    }

}
