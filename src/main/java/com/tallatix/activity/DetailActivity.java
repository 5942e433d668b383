/*
 * Shows one wallpaper resource on a Cocos2d-x GL surface and lets the user apply, share, like or
 * browse similar items. onFinishedCreateView reads a ResMode from "param_name", sets up both bars,
 * shows a loading popup and asks LwpResourceLoader for details, which arrive in onResourceReady.
 * From there, non-live types only show a preview, while type 1 either reuses a cached download or
 * downloads through startApply. Once downloadedPath is set, onEngineInitialized reloads the scene
 * once (guarded by isEngineReady) and stores wallpaperPath. onReplaceEnd re-enables applying, and
 * applyWallpaper prepares the directory and opens ResultActivity.
 */
package com.tallatix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatix.AhaApplication;
import com.tallatix.context.LwpResourceLoader;
import com.tallatix.coc.extra.CustomCocos2dxLayerActivity;
import com.tallatix.coc.extra.NativeCallbackCenter;
import com.tallatix.coc.extra.OnReplaceSenceListener;
import com.tallatix.net.ResLikeRequest;
import com.tallatix.net.UnLikeRequest;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.framework.database.DownloadDatabaseHelper;
import com.tallatix.foundation.framework.download.DownloadInfo;
import com.tallatix.foundation.framework.http.DownloadListener;
import com.tallatix.engine.locker.util.AssetCopier;
import com.tallatix.model.ResDetailMode;
import com.tallatix.model.ResMode;
import com.tallatix.util.TaskChecker;
import com.tallatix.util.DeviceUtil;
import com.tallatix.util.EventTracker;
import com.tallatix.util.AppUtils;
import com.tallatix.util.ZipExtractor;
import com.tallatix.widget.PopApply;
import com.tallatix.widget.PopLoadingLwp;

import diy.photo.editor.frame.live.wallpaper.R;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壁纸详情页面DetailActivity
 */

public class DetailActivity extends CustomCocos2dxLayerActivity implements View.OnClickListener, LwpResourceLoader.ResourceCallback, OnReplaceSenceListener {
    /**
     * Log tag for the screen metrics and the like/unlike responses.
     */
    private static final String TAG = "lwp_diy";

    /**
     * When this is missing or null, onFinishedCreateView returns before any setup, and the click
     * handlers that read pkgName assume it is set.
     */
    private ResMode resMode;
    private LwpResourceLoader resourceLoader;
    /**
     * Set only in onResourceReady; until then startApply and shareWallpaper return at once and the
     * similar button passes no extra.
     */
    private ResDetailMode resDetail;

    protected ImageView navButton;
    protected ImageView favButton;
    protected ImageView shareButton;
    protected TextView titleView;

    protected TextView applyText;
    private RelativeLayout applyButton;
    private RelativeLayout themeButton;

    /**
     * Set in loadResource; onReplaceEnd reports the elapsed milliseconds.
     */
    private long startTime;
    private int pendingProgress = 0;

    private PopLoadingLwp loadingPop;
    /**
     * Created only when a ResMode arrives; onDestroy checks it for null.
     */
    private Handler handler;

    // 场景是否已加载
    boolean isEngineReady = false;

    @Override
    protected void onFinishedCreateView(Bundle savedInstanceState) {
        super.onFinishedCreateView(savedInstanceState);

        NativeCallbackCenter.setListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("param_name")) {
            this.resMode = (ResMode) bundle.getParcelable("param_name");
            if (this.resMode == null) {
                return;
            }

            // A flag value of 1 marks the screen as opened from a notification and logs an "FCM"
            // open event.
            if (resMode.isNotification == 1) {
                EventTracker.trackEvent("FCM", "action_fcm_open", this.resMode.pkgName, 0);
            }

            handler = new Handler();
            loadingPop = new PopLoadingLwp(this, findViewById(R.id.rl_root), this.resMode.pkgName);
            // The popup appears 500 ms later. Posting it through this handler lets onDestroy drop
            // it if the screen closes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingPop.showPopWindow(findViewById(R.id.rl_root));
                }
            }, 500);

            this.logScreenMetrics();
            this.initBottomBar();
            this.initTitleBar();
            // initTitleBar hides the share button, so it is shown again here, while favButton
            // stays hidden.
            this.hideView(this.titleView);
            this.showView(this.shareButton);
            // Must come after initTitleBar, because it dereferences the three title buttons that
            // method looks up.
            this.bindClickListener(this);
            this.loadResource(this.resMode);
        }

    }

    /**
     * This is the PersistableBundle variant, which the framework calls only for activities set to
     * persist across reboots. The layout also comes from getLayoutId.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.activity_detail);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void loadResource(ResMode resMode) {
        if (resMode == null)
            return;
        // Cleared so a path from an earlier load can't be treated as cached before onResourceReady
        // fills it in again.
        downloadedPath = "";
        this.resourceLoader = new LwpResourceLoader(this);
        startTime = System.currentTimeMillis();
        // The result comes back through the ResourceCallback method onResourceReady.
        this.resourceLoader.loadResource(resMode.resourceId, resMode.resourceType);
    }


    /**
     * Nothing is needed when a scene replacement starts; completion is handled in onReplaceEnd.
     */
    @Override
    public void onReplaceStart() {

    }

    /**
     * @brief 初始化标题栏
     */
    protected void initTitleBar() {
        // 标题栏背景色
        View customTitleBar = findViewById(R.id.custom_title_bar);
        customTitleBar.setBackgroundColor(getResources().getColor(R.color.bgTransparent));

        // 标题栏Lefr按钮：返回按钮
        this.navButton = (ImageView) findViewById(R.id.titlebar_bt_navigate);

        this.favButton = (ImageView) findViewById(R.id.titlebar_bt_fav);

        this.shareButton = (ImageView) findViewById(R.id.titlebar_bt_share);

        // 标题栏title显示文字
        this.titleView = (TextView) findViewById(R.id.titlebar_tv_title);

        // All three start hidden; onFinishedCreateView shows only the share button again.
        hideView(this.favButton);
        hideView(this.shareButton);
        hideView(this.titleView);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void bindClickListener(View.OnClickListener listener) {
        this.navButton.setOnClickListener(listener);
        this.favButton.setOnClickListener(listener);
        this.shareButton.setOnClickListener(listener);
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * @brief log手机的分辨率
     */
    private void logScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d(TAG, "dm.width=" + dm.widthPixels);
        Log.d(TAG, "dm.height=" + dm.heightPixels);
        Log.d(TAG, "dm.densityDpi=" + dm.densityDpi);
    }

    /**
     * @brief 初始化底部控制栏
     */
    protected void initBottomBar() {
        // 应用按钮
        this.applyButton = (RelativeLayout) findViewById(R.id.detail_bt_application);

        // 相似壁纸按钮
        this.themeButton = (RelativeLayout) findViewById(R.id.detail_bt_theme);

        // 绑定按钮监听器：左按钮，右按钮
        this.applyButton.setOnClickListener(this);
        this.themeButton.setOnClickListener(this);
        this.applyText = (TextView) findViewById(R.id.tv_apply);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_bt_application: {
                startApply();
            }
            break;
            case R.id.detail_bt_theme: {
                // If resDetail is still null, the helper adds no extra.
                openActivityWithParam(AssociateActivity.class, this.resDetail);
                EventTracker.trackEvent("LWP_Detail", "action_lwp_similar", resMode.pkgName, 0);
            }
            break;
            case R.id.titlebar_bt_navigate: {
                EventTracker.trackEvent("LWP_Detail", "action_lwp_exit", this.resMode.pkgName, 0);
                // If the list screen is already running, finishing returns to it; otherwise it is
                // started first, so the list is what appears next.
                if (TaskChecker.isActivityRunning(ResListActivity.class, this)) {
                    finish();
                } else {
                    startActivity(new Intent(this, ResListActivity.class));
                    finish();
                }
            }
            break;
            case R.id.titlebar_bt_share: {
                shareWallpaper();
                EventTracker.trackEvent("LWP_Detail", "action_lwp_share", this.resMode.pkgName, 0);
            }
            break;
            case R.id.titlebar_bt_fav: {
                // isLike changes only in a success callback with code 200, so this branch follows
                // the last state the server confirmed.
                if (resMode.isLike == 1) {
                    unlikeResource();
                } else {
                    likeResource();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shares plain text made of the share string plus a store details link for resDetail.pkgName,
     * through a chooser titled with the app name. Nothing happens before details arrive.
     */
    private void shareWallpaper() {
        if (resDetail == null) {
            return;
        }
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_str) + ":https://play.google.com/store/apps/details?id=" + resDetail.pkgName);
        startActivity(Intent.createChooser(textIntent, getResources().getString(R.string.app_name)));
    }

    private String downloadedPath;
    private String wallpaperPath;

    /**
     * 开始应用壁纸
     * 非动态壁纸资源跳转应用商店；
     * 已下载则弹出应用选项，否则先下载
     */
    private void startApply() {
        if (resDetail == null) {
            return;
        }

        // Any resource type other than 1 opens the store page for its package instead of applying.
        if (resDetail.resourceType != 1) {
            AppUtils.openStore(this, "market://details?id=" + resDetail.pkgName);
            return;
        }

        // Already downloaded: PopApply offers apply targets for wallpaperPath. A live wallpaper
        // success runs applyWallpaper, a lock screen success only shows the toast, and a failure
        // is ignored.
        if (!TextUtils.isEmpty(downloadedPath)) {
            new PopApply(new PopApply.ApplyListener() {
                @Override
                public void onLiveWallpaperAppSuccess() {
                    applyWallpaper();

                }

                @Override
                public void onLockScreenSuccess() {
                    showApplySuccessToast();
                }

                @Override
                public void onFail() {

                }
            }, resMode.pkgName).showPopWindow(this, findViewById(R.id.rl_root), wallpaperPath);
        } else {
            // Disabled so a second tap can't start another download; onError turns it back on, and
            // onReplaceEnd does after the scene loads.
            this.applyButton.setEnabled(false);
            resourceLoader.startDownload(resDetail, new DownloadListener() {
                @Override
                public void onStart(final DownloadInfo downloadInfo) {
                    // The popup range is set only when the size is known and positive; each view
                    // change is posted with runOnUiThread so these callbacks may come from any
                    // thread.
                    if (downloadInfo.size > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingPop.initMax((int) downloadInfo.size);
                            }
                        });
                    }
                }

                @Override
                public void onProgress(final DownloadInfo downloadInfo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingPop.setProgress((int) downloadInfo.sizeLoaded);
                        }
                    });
                }

                @Override
                public void onPause(DownloadInfo downloadInfo) {

                }

                @Override
                public void onCancel(DownloadInfo downloadInfo) {
                }

                @Override
                public void onComplete(final DownloadInfo downloadInfo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Storing the path and clearing isEngineReady lets the guard in
                            // onEngineInitialized reload the scene from the new download.
                            downloadedPath = downloadInfo.savePath;
                            isEngineReady = false;
                            onEngineInitialized();
                        }
                    });
                }

                @Override
                public void onError(final DownloadInfo downloadInfo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Filling the bar to the full size, showing the error and re-enabling
                            // the button leaves the user free to tap apply again.
                            loadingPop.setProgress((int) downloadInfo.size);
                            Toast.makeText(getApplicationContext(), R.string.download_error, Toast.LENGTH_SHORT).show();
                            applyButton.setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Called both as an engine callback and directly from this class. It does nothing until a
     * download path exists, and nothing after the first reload for that path, so each path loads
     * the scene once.
     */
    @Override
    public void onEngineInitialized() {
        if (TextUtils.isEmpty(downloadedPath)) {
            return;
        }

        if (this.isEngineReady) {
            return;
        }
        // The returned directory is what PopApply and applyWallpaper use later; this activity is
        // passed as the replace listener.
        wallpaperPath = resourceLoader.reloadScene(this, downloadedPath, this);
        this.isEngineReady = true;
        Intent intent = new Intent("com.lwp.switch");
        intent.putExtra("switch", true);
    }

    /**
     * May be called off the UI thread, hence the post. For example, a start at 10000 ms and an end
     * at 13500 ms track 3500.
     */
    @Override
    public void onReplaceEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventTracker.trackEvent("LWP_Detail", "action_lwp_loaded", resMode.pkgName, (System.currentTimeMillis() - startTime));
                applyText.setText(R.string.apply);
                applyButton.setEnabled(true);
                applyButton.setClickable(true);
            }
        });
    }

    @Override
    public void onResourceReady(ResDetailMode resDetailMode) {
        // Incomplete details are ignored, leaving resDetail null so apply and share stay inert.
        if (resDetailMode == null || resDetailMode.resourcePath == null) {
            return;
        }

        this.resDetail = resDetailMode;
        // Non-live types only reveal the preview image; no download or scene load happens.
        if (resDetail.resourceType != 1) {
            findViewById(R.id.img_prew).setVisibility(View.VISIBLE);
        } else {
            this.downloadedPath = resourceLoader.getCachedPath(resDetailMode);
            // Cached: show the apply label, keep the button off until onReplaceEnd, and simulate
            // progress while the scene loads.
            if (!TextUtils.isEmpty(downloadedPath)) {
                applyText.setText(R.string.apply);
                applyButton.setEnabled(false);
                this.isEngineReady = false;
                // nextInt(10) gives 0..9, %6 maps that to 0..5, and +5 gives 5..10 steps; for
                // example 7 becomes 1 and then 6.
                int max = new Random().nextInt(10) % 6 + 5;
                loadingPop.initMax(max);
                for (int i = 1; i <= max; i++) {
                    final int progress = i;
                    // Every step is posted with the same 1000 ms delay, so all of them run
                    // together about a second later, in posting order, ending at max.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingPop.setProgress(progress);
                        }
                    }, 1000);
                }
                // isEngineReady was reset just above, so this call reloads the scene from the
                // cached path.
                this.onEngineInitialized();
            } else {
                // No cache: with type 1 and an empty downloadedPath, startApply goes straight into
                // its download branch.
                this.startApply();
            }
        }
    }

    /**
     * Hands out the application context rather than the activity.
     */
    @Override
    public Context getContext() {
        return this.getApplicationContext();
    }

    @Override
    protected int getCocos2dxGLSurfaceViewId() {
        return R.id.surface_view;
    }

    @Override
    protected int getCocos2dxEditTextId() {
        // Zero means this layout supplies no text input view id.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    static {
        // Runs once, when the class is first initialized, so the native engine is loaded before
        // any instance is created.
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent = new Intent("com.lwp.preview");
        // The preview flag is cleared for every result; only request code 0 goes on to check
        // whether this package's live wallpaper is now running.
        DownloadDatabaseHelper.getInstance(this).setPreviewSet(false);
        if (requestCode == 0) {
            if (DeviceUtil.isLiveWallpaperRunning(this, this.getPackageName())) {//真实生效
                applyWallpaper();
            } else {
                intent.putExtra("real_set", false);
            }
        }
    }

    /**
     * The success toast is shown even when wallpaperPath is empty. If lwp/lwp.xml is missing under
     * that directory, the bundled wallpaper.lwp asset is copied in and unzipped there. Then the
     * directory is recorded and ResultActivity opens. Any exception is printed and the remaining
     * steps are skipped.
     */
    private void applyWallpaper() {
        try {
            DownloadDatabaseHelper.getInstance(this).setPreviewSet(false);
            showApplySuccessToast();
            if (TextUtils.isEmpty(wallpaperPath)) {
                return;
            }

            File wallpaper = new File(wallpaperPath);

            File index = new File(wallpaper.getAbsolutePath() + "/lwp/lwp.xml");

            if (wallpaper == null || index == null) {
                return;
            }

            if (!index.exists()) {
                StringBuilder wallpaperPackage = new StringBuilder();
                wallpaperPackage.append(wallpaper.getAbsolutePath()).append("/wallpaper.lwp");

                AssetCopier.copyAsset(this, "wallpaper.lwp", wallpaperPackage.toString());
                ZipExtractor.extractZip(wallpaperPackage.toString(), wallpaper.getAbsolutePath() + "/");
            }
            DownloadDatabaseHelper.getInstance(this).setResDir(false, wallpaper.getAbsolutePath());
            EventTracker.trackEvent("LWP_Detail", "action_lwp_apply", this.resMode.pkgName, 0);

            Intent intent = new Intent(this, ResultActivity.class);
            // The item is marked applied and passed on, together with the "lauch" flag set to
            // true.
            this.resDetail.hasApply = true;
            intent.putExtra("param_name", this.resDetail);
            intent.putExtra("lauch", true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A custom-layout toast at the bottom, raised 80 pixels, shown for the long duration.
     */
    private void showApplySuccessToast() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.toast_wallpaper_choosepaper, null);
        TextView tv = (TextView) layoutView.findViewById(com.facebook.R.id.message);
        tv.setText(R.string.hint_set_wallpaper_success);
        Toast toast = new Toast(this);

        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layoutView);
        toast.show();
    }

    /**
     * Sends the device id plus the resource type and id. Only a JSON reply with code 200 switches
     * the icon and sets isLike to 1; other codes, onError and unparsable replies leave the state
     * as it was. onClick ignores the returned BooleanCallback.
     */
    private BooleanCallback likeResource() {
        Log.i(TAG, "like click");
        ResLikeRequest request = new ResLikeRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", AhaApplication.deviceId);
        params.put("resourceType", this.resMode.resourceType);
        params.put("resourceId", this.resMode.resourceId);
        request.addParams(params);

        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 200) {
                        favButton.setImageResource(R.drawable.home_fav_click);
                        resMode.isLike = 1;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Mirrors likeResource with an unlike request; code 200 restores the plain icon and sets
     * isLike to 0.
     */
    private BooleanCallback unlikeResource() {
        Log.i(TAG, "like click");
        UnLikeRequest request = new UnLikeRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", AhaApplication.deviceId);
        params.put("resourceType", this.resMode.resourceType);
        params.put("resourceId", this.resMode.resourceId);
        request.addParams(params);

        return request.send(new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 200) {
                        favButton.setImageResource(R.drawable.detail_fav);
                        resMode.isLike = 0;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * Same contract as the BaseActivity helper: a null param adds no extra, and the slide-in
     * transition follows the start.
     */
    public void openActivityWithParam(Class activity, Parcelable param) {
        Intent intent = new Intent(this, activity);
        if (param != null) {
            intent.putExtra("param_name", param);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_out_none);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the popup does not outlive this window.
        if (loadingPop != null) {
            loadingPop.dismiss();
        }
        // The popup and progress steps posted in onFinishedCreateView and onResourceReady.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
