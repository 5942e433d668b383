/*
 * Saves which scene folder the live wallpaper should show, then hands over to the system's
 * wallpaper screens.
 */
package com.tallatix.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tallatix.foundation.framework.database.DataStore;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;
import com.tallatix.wallpaper.LivewWallpaperService;

/**
 * Opens the system preview of this app's live wallpaper for a scene folder. The context must be
 * the Activity that receives the result, with request code 0.
 */
public class WallpaperPreviewLauncher {
    private final Context context;

    public WallpaperPreviewLauncher(Context context) {
        this.context = context;
    }

    /**
     * Stores path as the preview folder (or the applied one when isPreview is false) and the
     * preview flag, which LivewWallpaperService reads, then starts the system preview. Where the
     * system has no direct preview, the live wallpaper chooser is opened instead.
     */
    public void previewLiveWallpaper(boolean isPreview, String type, String path) {
        DataStore store = DownloadDatabaseHelper.getInstance(context);
        // Both values are saved before the preview starts, because the wallpaper service reads
        // them when its engine comes up.
        store.setResDir(isPreview, path);
        store.setPreviewSet(isPreview);

        // Any other kind of context fails here with ClassCastException, after the store has
        // already been written.
        Activity activity = (Activity) context;
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Names this app's service, so the system opens its preview directly instead of a list.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, LivewWallpaperService.class));
        try {
            activity.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            // The chooser lists every live wallpaper, so the user must pick this one by hand; the
            // same request code 0 reports back either way.
            activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), 0);
        }
    }
}
