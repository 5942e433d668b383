/*
 * Tracks live activities with a counter per class that only the creation and destruction callbacks
 * change; the other lifecycle callbacks do nothing. The map is static, so the query method works
 * without an instance.
 */
package com.tallatix.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows which of this app's activities are alive: AhaApplication registers it for the activity
 * lifecycle, and it counts the instances of each class created and not yet destroyed.
 */
public class TaskChecker implements Application.ActivityLifecycleCallbacks {
    private static final Map<String, Integer> alive = new HashMap<>();

    /**
     * A new application starts with no activities.
     */
    public TaskChecker() {
        // Because the map is static, constructing a second checker wipes the counts already
        // recorded.
        alive.clear();
    }

    /**
     * True when an instance of the given class lives in this app (created and not yet destroyed).
     */
    public static boolean isActivityRunning(Class<?> cls, Context context) {
        Integer count = alive.get(cls.getName());
        return count != null && count > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        count(activity, 1);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        count(activity, -1);
    }

    private static void count(Activity activity, int change) {
        Integer count = alive.get(activity.getClass().getName());
        // A class not yet seen starts from 0. Two creates and one destroy leave 1, which reads as
        // running; a destroy without a create leaves -1, which reads as not running.
        alive.put(activity.getClass().getName(), (count == null ? 0 : count) + change);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
