/*
 * Installs a locker theme from a folder on disk. The folder is copied into a fresh folder under
 * the external cache, that path and the enabled switch are saved, and LockAndUnLockScreenService
 * is started. startActivate is called first, and endActivate only after the service has started;
 * any exception along the way is printed and ends the import without telling the listener.
 */
package com.tallatix.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tallatix.engine.locker.util.AssetCopier;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;

import java.io.File;
import java.io.IOException;

public class LockerResourceImporter {
    public static int REQUEST_CODE = 1234;

    public static void importAndStart(Context context, String importDir, ActivateListener activateListener) {
        if(activateListener!=null){
            activateListener.startActivate();
        }

        // The switch is turned on before the copy, so it stays on even when the copy gives an
        // empty path and the import stops early without calling endActivate.
        DownloadDatabaseHelper.getInstance(context).setLockerSwitch(true);

        String resPath = context.getExternalCacheDir().getAbsolutePath() + "/locker/";
        try {
            // context has to be an Activity, or the cast throws ClassCastException, which the
            // catch below prints; the path set in the line above is always replaced here.
            resPath = copyResourceToCache((Activity) context, importDir);
            if(TextUtils.isEmpty(resPath))
                return;
            // The saved path is the absolute path of the copy with a trailing slash added.
            DownloadDatabaseHelper.getInstance(context).setLockerPath(resPath + "/");
            Intent service = new Intent(context, LockAndUnLockScreenService.class);
            context.startService(service);

            DownloadDatabaseHelper.getInstance(context).setLockerSwitch(true);
            if(activateListener!=null){
                activateListener.endActivate();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies resDir into a new folder named by the current time in milliseconds, so each import
     * gets its own folder. Returns "" when the directory is empty or can't be listed, or the copy
     * fails.
     */
    private static String copyResourceToCache(Activity toActivity, String resDir) {
        File resDirFile = new File(resDir);
        File[] files = resDirFile.listFiles();
        if (files != null && files.length > 0) {
            //导入功能
            File replacePath = new File(toActivity.getExternalCacheDir()+ "/diy/locker/" + "/" + System.currentTimeMillis() + "/");
            try {
                copyRecursively(resDirFile, replacePath);
                return replacePath.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Mirrors resDir into toPath: each directory is recreated and walked child by child, and each
     * file is copied after its parent folders are made.
     */
    private static void copyRecursively(File resDir, File toPath) throws IOException {
        if (resDir.isDirectory()) {
            if (!toPath.exists()) {
                toPath.mkdir();
            }
            String[] children = resDir.list();
            for (String child : children) {
                copyRecursively(new File(resDir, child), new File(toPath, child));
            }

        } else {
            toPath.getParentFile().mkdirs();
            AssetCopier.copyFile(resDir, toPath);
        }
    }
}
