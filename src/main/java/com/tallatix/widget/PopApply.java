/*
 * Lets the user apply a DIY wallpaper at a given path as the live wallpaper, as the lock screen,
 * or as both. showPopWindow either opens a bottom chooser or goes straight to the wallpaper case.
 * Each chooser button stores a choice code in applyType and calls apply, which logs an event, runs
 * the lock-screen import for codes 2 and 3, and for the other codes and 3 either opens the live
 * wallpaper preview or reports success to the ApplyListener. applyType is shared state that the
 * asynchronous import callback reads later, so it must be set before apply runs.
 */
package com.tallatix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tallatix.activity.ResultActivity;
import com.tallatix.ad.LogUtil;
import com.tallatix.lockscreen.ActivateListener;
import com.tallatix.lockscreen.LockerResourceImporter;
import com.tallatix.model.ResDetailMode;
import com.tallatix.util.DeviceUtil;
import com.tallatix.util.EventTracker;
import com.tallatix.util.PrefsHelper;
import com.tallatix.util.WallpaperPreviewLauncher;

import diy.photo.editor.frame.live.wallpaper.R;

public class PopApply {
    private final ApplyListener applyListener;
    private PopupWindow popupWindow;
    private final String pkgName;

    public PopApply(ApplyListener listener, String pkgName) {
        applyListener = listener;
        this.pkgName = pkgName;
    }

    /**
     * Callbacks to the caller; onLiveWallpaperAppSuccess is called from apply when this app's live
     * wallpaper is already the active one.
     */
    public interface ApplyListener {
        void onFail();

        void onLiveWallpaperAppSuccess();

        void onLockScreenSuccess();
    }

    /**
     * Builds a full-screen popup from apply_pop. Each of the three apply buttons dismisses the
     * popup, records 1 (wallpaper), 2 (lock screen) or 3 (both) in applyType, and then calls
     * apply. Cancel only dismisses.
     */
    private void initPopupWindow(final Context context, View parent,
            String path) {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.apply_pop, null, false);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background lets setOutsideTouchable dismiss the popup on outside taps on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        layout.findViewById(R.id.apply_wallpaper).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                applyType = 1;
                apply(context, path);
            }
        });

        layout.findViewById(R.id.apply_lock_screen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                applyType = 2;
                apply(context, path);
            }
        });

        layout.findViewById(R.id.apply_both).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                applyType = 3;
                apply(context, path);
            }
        });
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
    }

    /**
     * -1 means no choice yet. It is set by showPopWindow and the button handlers, and it is read
     * both by apply and later by the endActivate callback.
     */
    int applyType = -1;

    /**
     * Code 2 imports the lock screen and stops. Code 3 imports the lock screen and then continues
     * to the wallpaper step. Any other value, including 1, only does the wallpaper step. For
     * example, code 3 logs action_apply_all, calls importLockScreen, and then checks the running
     * live wallpaper.
     */
    private void apply(Context context, String path) {
        if (applyType == 2) {
            EventTracker.trackEvent("DIY_Preview", "action_apply_lockscreen", pkgName, 0);
            importLockScreen(context, path);
            return;
        } else if (applyType == 3) {
            EventTracker.trackEvent("DIY_Preview", "action_apply_all", pkgName, 0);
            importLockScreen(context, path);
        } else {
            EventTracker.trackEvent("DIY_Preview", "action_apply_wallpaper", pkgName, 0);
        }

        // If the running live wallpaper does not belong to this package, open the preview with the
        // "diy" tag and path. Otherwise report success straight away.
        if(!DeviceUtil.isLiveWallpaperRunning(context,context.getPackageName())) {
            WallpaperPreviewLauncher launcher = new WallpaperPreviewLauncher(context);
            launcher.previewLiveWallpaper(true, "diy", path);
        }else {
            if(applyListener != null) {
                applyListener.onLiveWallpaperAppSuccess();
            }
        }

    }

    /**
     * Ignores a null context or parent, and an empty path. The chooser appears only when the
     * show_lockscreen preference is true and the device runs below Android 8.0 (API 26). Otherwise
     * the wallpaper-only path runs without a popup.
     */
    public void showPopWindow(Context context, View parent, String path) {
        if (context == null || parent == null || TextUtils.isEmpty(path)) {
            return;
        }

        // Reset so that a choice from an earlier showing does not carry into this one.
        applyType = -1;

        if (PrefsHelper.getBoolean(context, "show_lockscreen", false)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            initPopupWindow(context, parent, path);
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            applyType = 1;
            apply(context, path);
        }
    }

    /**
     * Passes the path to LockerResourceImporter. When activation ends, the listener shows a
     * success toast. For lock-screen-only (code 2), it also opens ResultActivity with a
     * ResDetailMode of resourceType 4 marked as applied, then finishes the calling Activity if the
     * context is one.
     */
    private void importLockScreen(final Context context, String path) {
        LockerResourceImporter.importAndStart(context, path, new ActivateListener() {
            @Override
            public void startActivate() {
                LogUtil.d("UnlockerManager startActivate");
            }

            @Override
            public void endActivate() {
                LogUtil.d("UnlockerManager endActivate");
                Toast.makeText(context, R.string.hint_set_wallpaper_success,
                        Toast.LENGTH_LONG).show();
                // applyType is read when the callback fires, not when the import started, so this
                // check sees whatever value the field holds at that moment.
                if (applyType == 2) {
                    Intent intent = new Intent(context, ResultActivity.class);
                    ResDetailMode resDetailMode = new ResDetailMode();
                    resDetailMode.resourceType = 4;
                    resDetailMode.hasApply = true;
                    intent.putExtra("param_name", resDetailMode);
                    intent.putExtra("lauch", true);
                    context.startActivity(intent);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });
    }

}
