/*
 * Gathers small facts from the Android context and from shared device state: the app version, the
 * UI locale, the package, whether a given live wallpaper is active, where a resource's download
 * goes, and how an object is saved to private storage. Every method is static and reads its answer
 * afresh on each call.
 */
package com.tallatix.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

import com.tallatix.foundation.http.DeviceInfo;
import com.tallatix.model.ResDetailMode;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

public class DeviceUtil {

    public static int getVersionCode(Context context) {
        return DeviceInfo.getInstance().getVersionCode();
    }

    /**
     * The UI language with its region, e.g. "en_US" or "zh_TW".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A locale without a region gives a trailing underscore, for example "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * True when the current live wallpaper belongs to the package pkg.
     */
    public static boolean isLiveWallpaperRunning(Context context, String pkg) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // getWallpaperInfo is null while a static wallpaper is set, which answers false.
        return info != null && info.getPackageName().equals(pkg);
    }

    /**
     * The download file of a resource, "res.lwp" in a directory of its own:
     * <external cache>/diy/lwp/<type>_<id>/res.lwp. The package is unzipped next to it.
     */
    public static String getResourceFilePath(Context context, ResDetailMode resDetailMode) {
        // Falls back to the internal cache when external storage is not available.
        File cacheDir = context.getExternalCacheDir() == null ? context.getCacheDir() : context.getExternalCacheDir();
        // For example, type 2 and id 15 give .../diy/lwp/2_15/res.lwp; the directory is only named
        // here, not created.
        File dir = new File(cacheDir, "diy/lwp/" + resDetailMode.resourceType + "_" + resDetailMode.resourceId);
        return new File(dir, "res.lwp").getPath();
    }

    /**
     * Serializes the object into the app's private file of that name, replacing it.
     */
    public static void writeObjectToFile(Context context, String name, Serializable object) {
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE truncates any existing file, so a failed write leaves the old contents
            // gone.
            out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
            out.writeObject(object);
        } catch (IOException e) {
            // Failures are printed, not thrown, so callers get no sign that nothing was saved.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closing flushes the object stream's buffered bytes into the file.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
