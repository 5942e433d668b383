/*
 * Wraps the activity that PermissionManager.checkPermission uses to check for and ask for
 * permissions; an instance is created only through of().
 */
package com.tallatix.ImageSelector.permission;

import android.app.Activity;

/**
 * The activity that asks for permissions.
 */
public class TContextWrap {
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
