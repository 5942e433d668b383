/*
 * Builds and shows a preview of an edited DIY scene, then applies it. onFinishedCreateView reads
 * the model and starts prepareScene. prepareScene fetches the package on a new thread and hands
 * the stream to buildScene, which unzips it, copies in the pictures and sets sceneDir. The
 * engine's start and the end of buildScene both call onEngineInitialized, and the last of the two
 * loads sceneDir. The engine's onReplaceEnd enables Apply. Apply opens PopApply, and a
 * live-wallpaper success leads to applyWallpaper, which stores the folder and opens
 * ResultActivity. Any failure while preparing shows a toast and finishes the activity.
 */
package com.tallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatix.coc.extra.CustomCocos2dxLayerActivity;
import com.tallatix.coc.extra.NativeCallbackCenter;
import com.tallatix.coc.extra.OnReplaceSenceListener;
import com.tallatix.engine.locker.util.AssetCopier;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;
import com.tallatix.model.LwpResModel;
import com.tallatix.model.ReplaceResourceAndrUri;
import com.tallatix.model.ResDetailMode;
import com.tallatix.net.FileCacheManager;
import com.tallatix.util.DeviceUtil;
import com.tallatix.util.ZipExtractor;
import com.tallatix.widget.PopApply;

import diy.photo.editor.frame.live.wallpaper.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Preview of an edited DIY wallpaper. It takes the LwpResModel in "param_name": the scene package
 * at resPath (already in the editor's "diy/file" cache) and the user's pictures with the scene
 * paths they replace. The package is unzipped next to a copy of itself, each picture is written
 * over its replacePath inside the scene folder (the one holding lwp.xml), and the engine loads that
 * folder. Apply hands the folder to PopApply.
 */
public class DiyActivity extends CustomCocos2dxLayerActivity implements View.OnClickListener, OnReplaceSenceListener {

    /**
     * Stays null when the extras lack "param_name"; setup then stops before the views are bound
     * and before prepareScene.
     */
    private LwpResModel model;
    private View applyButton;

    // The scene folder, set on the worker thread once the pictures are in place.
    private volatile String sceneDir;
    /**
     * Guarded by the synchronized onEngineInitialized and set once the scene has been loaded.
     */
    private boolean isEngineReady = false;

    @Override
    protected void onFinishedCreateView(Bundle savedInstanceState) {
        super.onFinishedCreateView(savedInstanceState);

        // Registered before the extras check, so engine callbacks reach this activity even when
        // setup stops early.
        NativeCallbackCenter.setListener(this);

        Bundle bundle = getIntent().getExtras();
        // An early return leaves the surface without a scene and the buttons without click
        // handlers.
        if (bundle == null || !bundle.containsKey("param_name")) {
            return;
        }
        model = bundle.getParcelable("param_name");
        if (model == null) {
            return;
        }

        findViewById(R.id.titlebar_bt_navigate).setOnClickListener(this);
        findViewById(R.id.titlebar_bt_share).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.titlebar_tv_title)).setText(R.string.diy_preview_title);

        // Enabled once the engine reports the scene loaded.
        applyButton = findViewById(R.id.diy_bt_apply);
        applyButton.setOnClickListener(this);
        applyButton.setEnabled(false);

        prepareScene();
    }

    /**
     * Fetches the package off the UI thread, so the cache-hit callback (which runs on the calling
     * thread) can unzip without blocking the screen.
     */
    private void prepareScene() {
        // Uses the "diy/file" cache, the one the editor fills, so a package that is already stored
        // reaches onCacheHit.
        final FileCacheManager downloader = FileCacheManager.getInstance(this, "diy/file");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache-hit and the download paths both end in buildScene; only onFailure
                // closes the screen.
                downloader.fetch(model.resPath, new FileCacheManager.DownloadListener() {
                    @Override
                    public void onCacheHit(InputStream is) {
                        buildScene(is);
                    }

                    @Override
                    public void onLength(int length) {
                    }

                    @Override
                    public void onProgress(int curr) {
                    }

                    @Override
                    public void onDownloaded(InputStream is) {
                        buildScene(is);
                    }

                    @Override
                    public void onFailure() {
                        showLoadFailure();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on a worker thread and closes the stream.
     */
    private void buildScene(InputStream in) {
        // Uses the external cache when it is available and falls back to the internal cache.
        File cacheDir = getExternalCacheDir() == null ? getCacheDir() : getExternalCacheDir();
        // One folder per pkgName, so previewing the same package again writes over the earlier
        // files.
        File dir = new File(cacheDir, "diy/lwp/diy_" + model.pkgName);
        File pkg = new File(dir, "res.lwp");
        try {
            dir.mkdirs();
            // The stream is saved to res.lwp first because ZipExtractor works on a file path.
            AssetCopier.copy(in, pkg);

            String previewDir = new File(dir, "preview").getAbsolutePath() + File.separator;
            // A failed unzip closes the screen and leaves sceneDir null.
            if (!ZipExtractor.extractZip(pkg.getAbsolutePath(), previewDir)) {
                showLoadFailure();
                return;
            }
            // For pkgName "abc" this gives <cache>/diy/lwp/diy_abc/preview/lwp/.
            String scene = previewDir + "lwp" + File.separator;

            if (model.uris != null) {
                for (ReplaceResourceAndrUri uri : model.uris) {
                    // replacePath is relative to the scene folder: "img/bg.png" gives
                    // .../preview/lwp/img/bg.png, which overwrites the packaged file of that name.
                    File target = new File(scene, uri.replacePath);
                    target.getParentFile().mkdirs();
                    // picUri is read as a local file through getPath.
                    AssetCopier.copyFile(new File(uri.picUri.getPath()), target);
                }
            }
            // Set only after every picture has been copied, so onEngineInitialized never loads a
            // scene that is still being built.
            sceneDir = scene;
        } catch (IOException e) {
            // A failed copy closes the screen, and sceneDir stays unset.
            e.printStackTrace();
            showLoadFailure();
            return;
        }

        // Switches to the UI thread for the engine call, after sceneDir has been written.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onEngineInitialized();
            }
        });
    }

    private void showLoadFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DiyActivity.this, R.string.load_resource_fialure, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Called by the engine when it is up and by buildScene when the scene is ready; whichever
     * comes last loads the scene, once.
     */
    @Override
    public synchronized void onEngineInitialized() {
        // An empty sceneDir means the pictures are not ready yet; in that case the later call from
        // buildScene does the load.
        if (TextUtils.isEmpty(sceneDir) || isEngineReady) {
            return;
        }
        // Passing this as the listener routes onReplaceEnd here, and onReplaceEnd enables Apply.
        NativeCallbackCenter.onReloadSceneByResDir(this, sceneDir, true, this);
        // Set after the load, so the second of the two callers returns at the check above.
        isEngineReady = true;
    }

    @Override
    public void onReplaceStart() {
    }

    @Override
    public void onReplaceEnd() {
        // The button is changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_bt_navigate:
                finish();
                break;
            case R.id.diy_bt_apply:
                // Only the live-wallpaper success applies the scene here; the lock-screen and
                // failure callbacks do nothing.
                new PopApply(new PopApply.ApplyListener() {
                    @Override
                    public void onLiveWallpaperAppSuccess() {
                        applyWallpaper();
                    }

                    @Override
                    public void onLockScreenSuccess() {
                    }

                    @Override
                    public void onFail() {
                    }
                }, model.pkgName).showPopWindow(this, findViewById(R.id.rl_root), sceneDir);
                break;
        }
    }

    /**
     * Request code 0 is the system live-wallpaper preview opened by PopApply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview flag is cleared on every result, whatever the request code.
        DownloadDatabaseHelper.getInstance(this).setPreviewSet(false);
        // Applies the scene only when this package's wallpaper is running after the system preview
        // closes.
        if (requestCode == 0 && DeviceUtil.isLiveWallpaperRunning(this, getPackageName())) {
            applyWallpaper();
        }
    }

    /**
     * Stores the scene as the running wallpaper's folder and shows the result screen, as the
     * lock-screen choice of PopApply does for DIY scenes.
     */
    private void applyWallpaper() {
        DownloadDatabaseHelper.getInstance(this).setResDir(false, sceneDir);
        Toast.makeText(this, R.string.hint_set_wallpaper_success, Toast.LENGTH_LONG).show();

        ResDetailMode resDetailMode = new ResDetailMode();
        resDetailMode.resourceType = 4;
        resDetailMode.pkgName = model.pkgName;
        resDetailMode.hasApply = true;
        // The result screen receives the package as a ResDetailMode with hasApply set.
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("param_name", resDetailMode);
        intent.putExtra("lauch", true);
        startActivity(intent);
    }

    @Override
    protected int getCocos2dxGLSurfaceViewId() {
        return R.id.surface_view;
    }

    @Override
    protected int getCocos2dxEditTextId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diy;
    }

    static {
        // The engine's native library, loaded before any surface view is created.
        System.loadLibrary("cocos2dcpp");
    }
}
