/*
 * Builds paths under the app's external cache and under shared external storage, without creating
 * any directory. clearHeartTempDir empties the top level of the heart temp folder.
 */
package com.tallatix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {

    public static File getHeartTempDir(Context app) {
        // The leading slash is harmless, because File places the child path under the given
        // parent.
        return new File(app.getExternalCacheDir(), "/diy/temp/heart/");
    }
    public static File getShareDir() {
        return new File(Environment.getExternalStorageDirectory(), "/lwp/share/");
    }
    
    public static File getCameraDir() {
        return new File(Environment.getExternalStorageDirectory(), "/lwp/camera/");
    }
    
    /**
     * Deletes only plain files at the top level. Subfolders and their contents stay, and failed
     * deletions are ignored.
     */
    public static void clearHeartTempDir(Context app) {
        File photoDir = getHeartTempDir(app);
        if (photoDir.exists()) {
            String[] fileNames = photoDir.list();
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(photoDir, fileNames[i]);
                if (!file.isDirectory()) {
                    file.delete();
                }
            }
        }
    }
}
