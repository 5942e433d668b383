/*
 * Supplies the live wallpaper engine with the resource directory to render from, choosing the
 * preview or the applied directory according to the download database's preview flag. It registers
 * itself as the scene-replace listener, so onReplaceEnd can log the time elapsed since onCreate as
 * the load duration. The screenshot, font-change and unlock-loading hooks have empty bodies.
 */
package com.tallatix.wallpaper;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tallatix.ad.LogUtil;
import com.tallatix.coc.extra.OnReplaceSenceListener;
import com.tallatix.coc.extra.OnScreenShootListener;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;

public class LivewWallpaperService extends LiveWallpaperService implements OnReplaceSenceListener {

    private Handler handler;
    private String resDirPath="";
    private static boolean debugMode =false;
    /**
     * Set once in onCreate and read in onReplaceEnd, so the logged duration covers service
     * creation up to the end of the scene replacement.
     */
    long createdAtMillis;

    @Override
    public void onCreate()
    {
        super.onCreate();
        createdAtMillis=System.currentTimeMillis();
        handler=new Handler();

        LogUtil.d("LivewWallpaperService onCreate");
    }

    @Override
    public int  onStartCommand(Intent intent, int flag, int startId)
    {


        LogUtil.d("LivewWallpaperService onStartCommand:"+(intent == null ? null : intent.getExtras()));

        return super.onStartCommand(intent,flag,startId);
    }

    @Override
    protected String getWallpaperResDirPath() {


        // The preview flag is read on each call, so switching between preview and applied
        // wallpaper takes effect the next time the engine asks for the path.
        if (DownloadDatabaseHelper.getInstance(this).isPreviewSet()) {

            resDirPath = DownloadDatabaseHelper.getInstance(this).getResDir(true);
            LogUtil.d("LivewWallpaperService getWallpaperResDirPath preview is true,path="+resDirPath);
        }
        else
        {
            resDirPath = DownloadDatabaseHelper.getInstance(this).getResDir(false);
            LogUtil.d("LivewWallpaperService getWallpaperResDirPath preview is false,path="+resDirPath);
        }

        // A null or empty directory is replaced by the literal "passerror", so callers always
        // receive a non-empty string.
        if(TextUtils.isEmpty(resDirPath))
        {
            resDirPath = "passerror";
        }
        return resDirPath;
    }

    @Override
    public void screenShoot(String[] savePathArray, OnScreenShootListener onScreenShootListener) {

    }

    @Override
    protected boolean getWallpaperRelease() {
        return  false;
    }

    @Override
    public void changeFontInfo(String posName, String fileName, String fontSize, String color, String alignment, String hasShadow, String lineSpaceMultiply, OnScreenShootListener screenshootListener) {

    }

    @Override
    public void loadUnlockResDirAsync(String resDir, boolean isPreview, int position)
    {

    }

    @Override
    protected OnReplaceSenceListener   getWallpaperOnReplaceSenceListener()
    {
        // Returning this service routes the engine's onReplaceStart and onReplaceEnd callbacks to
        // the methods below.
        return this;
    }

    @Override
    public void onReplaceStart()
    {
        Log.d("LivewWallpaperService","LivewWallpaperService onReplaceStart");
    }


    @Override
    public void onReplaceEnd() {

        // Elapsed milliseconds since onCreate; for example, creation at 1000 and replace end at
        // 3500 logs 2500.
        Log.i("loadtime","壁纸加载时长:"+(System.currentTimeMillis()-createdAtMillis));

      Log.d("LivewWallpaperService","LivewWallpaperService onReplaceEnd");
    }


}
