// Stand-in for Google Play services' tasks Task: completes once, success or failure, and calls its
// listeners on the main thread (posted, never inline). A listener bound to an activity is dropped
// when that activity is finishing or destroyed by the time it would run.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public synchronized boolean isSuccessful() {
        return successful;
    }

    public Task addOnCompleteListener(final Activity activity, final OnCompleteListener listener) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                listener.onComplete(Task.this);
            }
        };
        synchronized (this) {
            if (!complete) {
                pending.add(call);
                return this;
            }
        }
        mainHandler.post(call);
        return this;
    }

    /** Completes the task; the listeners added so far are posted to the main thread. */
    public void complete(boolean success) {
        List<Runnable> calls;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            successful = success;
            calls = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable call : calls) {
            mainHandler.post(call);
        }
    }
}
