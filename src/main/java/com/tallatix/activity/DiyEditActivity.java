/*
 * Runs a photo-frame editor in which the user fills the regions of a downloaded template with
 * photos, then saves or shares the result. loadDetail requests the template detail by package
 * name. On success it fetches the mask and the wallpaper resource: decoding the mask builds the
 * crop regions from scaled SVG outlines, and each region's plus button picks a photo through
 * ImageSelectActivity. Save renders each region to a PNG on a background thread, waits for the
 * wallpaper resource, then hands the Uris to DiyActivity. Share draws the views into one PNG and
 * opens SaveActivity around an interstitial ad. Locked resources need a rewarded video first, and
 * the unlock is returned to the caller as unlock_id.
 */
package com.tallatix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatix.AhaApplication;
import com.tallatix.ad.LogUtil;
import com.tallatix.engine.locker.util.LockerStreamHandler;
import com.tallatix.foundation.callback.RequestCallback;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.model.CropRegionModel;
import com.tallatix.model.DiyDetailModel;
import com.tallatix.model.DiyResModel;
import com.tallatix.model.LwpResModel;
import com.tallatix.model.ReplaceResourceAndrUri;
import com.tallatix.model.ResponseModel;
import com.tallatix.model.ShareModel;
import com.tallatix.net.DiyDetailRequest;
import com.tallatix.net.FileCacheManager;
import com.tallatix.svgandroid.SvgDecoder;
import com.tallatix.util.BitmapProcessor;
import com.tallatix.util.BitmapUtil;
import com.tallatix.util.DialogHelper;
import com.tallatix.util.EventTracker;
import com.tallatix.util.PrefsHelper;
import com.tallatix.util.StorageDirs;
import com.tallatix.util.TaskChecker;
import com.tallatix.widget.CropRegion;
import com.tallatix.widget.CropRegionLayout;
import com.tallatix.widget.PopLoadingLwp;
import com.tallatix.widget.PopPhotoEdit;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import diy.photo.editor.frame.live.wallpaper.BuildConfig;
import diy.photo.editor.frame.live.wallpaper.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyEditActivity extends BaseActivity implements View.OnClickListener, BitmapProcessor.ScaleCallback {

    private static final Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private ImageView maskView;
    private ProgressDialog loadingDialog;
    private FrameLayout cropViewGroup;

    private BitmapProcessor cropper;
    private Bitmap maskBitmap;
    private float[] cropMatrix = null;

    /**
     * Scale factors last reported through onScaleChanged; loadCropSvgs multiplies every template
     * coordinate by them, so they must be set before the crop regions are built.
     */
    private float scaleX;
    private float scaleY;

    private DiyDetailModel detail;
    /**
     * Holds one entry per non-null crop model in the detail, in the detail's order. Save, share
     * and exit checks all iterate it and expect every entry to have its layout bound by
     * addCropLayouts.
     */
    private List<CropRegion> cropRegions = new ArrayList<>();
    private FileCacheManager downloader;

    private PopPhotoEdit editPopup;
    private PopLoadingLwp loadingPopup;

    private BooleanCallback requestHandle;

    private ProgressDialog savingDialog;
    private ProgressDialog saveDialog;
    /**
     * Either flag being true makes canExitDirectly return true, so back leaves without the exit
     * popup while a save or export is under way.
     */
    private boolean isExporting;
    private boolean isSaving;

    private InterstitialAd exitInterstitialAd;
    private InterstitialAd shareInterstitialAd;
    /**
     * Set once the exit interstitial has been shown, so later back presses never show it again.
     */
    private boolean adShown;

    /**
     * Written by the wallpaper resource callbacks and polled by the save thread, hence volatile.
     */
    private volatile boolean resourceLoaded = false;

    private RewardedVideoAd rewardedVideoAd;
    private ViewGroup unlockMask = null;

    private long adStartTime = 0;
    /**
     * True once a rewarded video has unlocked this resource; each exit path then returns unlock_id
     * to the caller.
     */
    private volatile boolean unlocked;
    private boolean rewardCompleted = false;
    /**
     * Seconds of viewing that count as an unlock even when the video did not complete; read from
     * preferences with a default of 6.
     */
    private int incentiveEffectiveTime;

    private DiyResModel resModel;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so work
     * from background threads and ad callbacks lands here. For message 0 obj is an Integer count,
     * and for 2, 4 and 5 it is the share Uri.
     */
    private final Handler messageHandler = new Handler() {
        @ Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 裁切图片保存完成
                case 0:

                    // The save thread puts the number of regions whose PNG was written. Example:
                    // three regions with one failed write give 2, which is not 3, so the failure
                    // toast shows and the editor stays open.
                    int result = (Integer) msg.obj;

                    if (saveDialog != null) {
                        saveDialog.dismiss();
                    }

                    if (result == cropRegions.size()) {

                        Intent intent = new Intent(DiyEditActivity.this, DiyActivity.class);
                        // The wallpaper package path, plus one replacement path and picture Uri
                        // per region, are handed on to DiyActivity.
                        LwpResModel model = new LwpResModel();

                        ArrayList<ReplaceResourceAndrUri> lwpUris = new ArrayList<ReplaceResourceAndrUri>();
                        for (CropRegion region : cropRegions) {
                            ReplaceResourceAndrUri uri = new ReplaceResourceAndrUri();
                            uri.replacePath = region.replacePath;
                            uri.picUri = region.picUri;
                            lwpUris.add(uri);
                        }

                        model.resPath = detail.resourcePath;
                        model.pkgName = detail.pkgName;
                        model.uris = lwpUris;

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("param_name", model);
                        intent.putExtras(bundle);

                        EventTracker.trackEvent("DIY_Editor", "action_edit_save", resModel.pkgName, 0L);

                        startActivity(intent);
                        // Result code 0 is RESULT_CANCELED; the caller gets the unlock from the
                        // unlock_id extra, not from the code.
                        if(unlocked){
                            Intent data = new Intent().putExtra("unlock_id", resModel.resourceId);
                            setResult(0, data);
                        }
                        finish();

                    } else {
                        Toast.makeText(DiyEditActivity.this, R.string.diy_edit_save_failure, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 资源加载失败，退出
                case 1:
                    if(unlocked && resModel != null) {
                        Intent intent = new Intent().putExtra("unlock_id", resModel.resourceId);
                        setResult(0, intent);
                    }
                    finish();
                    break;
                // 分享图片已保存
                case 2:
                    openShareScreen(msg, false);
                    break;
                // 分享图片保存失败
                case 3:
                    Toast.makeText(DiyEditActivity.this, R.string.diy_edit_share_failure, Toast.LENGTH_SHORT).show();
                    break;
                // 分享图片已保存，广告加载失败
                case 4:
                    openShareScreen(msg, true);
                    break;
                // 分享图片已保存，显示插屏广告
                case 5:
                    openShareScreen(msg, false);
                    // SaveActivity is started first, then the ad that exportAndShare loaded is
                    // shown over it if it is still loaded.
                    if(shareInterstitialAd != null && shareInterstitialAd.isLoaded()) {
                        shareInterstitialAd.show();
                    }
                    break;
            }
        }
    };

    /**
     * Every share outcome that saved a PNG ends here. The saving dialog closes, SaveActivity gets
     * the Uri and package name, and the file is broadcast to the media scanner. launch adds the
     * "lauch" extra, which only message 4 (ad failed) sets.
     */
    private void openShareScreen(Message msg, boolean launch) {
        EventTracker.trackEvent("DIY_Editor", "action_edit_share", resModel.pkgName, 0L);
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.dismissProgressDialog(savingDialog);

        Uri shareUri = (Uri) msg.obj;
        ShareModel model = new ShareModel(shareUri, resModel.pkgName);
        Intent intent = new Intent(DiyEditActivity.this, SaveActivity.class);
        intent.putExtra("param_name", model);
        if(launch) {
            intent.putExtra("lauch", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_out_none);
        scanMediaFile(shareUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_edit);
        resModel = AhaApplication.getInstance().diyResModel;
        // Without a model, nothing past the layout is set up.
        if(resModel == null) return;
        if(resModel.isNotification){
            EventTracker.trackEvent("FCM", "action_fcm_open", resModel.pkgName, 0L);
            // Cleared on the shared model so the notification-open event is tracked only once.
            resModel.isNotification = false;
        }
        incentiveEffectiveTime = PrefsHelper.getInt(DiyEditActivity.this, "incentive_effective_time", 6);

        unlockMask = (ViewGroup) findViewById(R.id.unlock_mask);
        unlockMask.setEnabled(false);
        // Mask, SVG and wallpaper files all go through this cache, which answers with either a
        // cache hit or a fresh download.
        downloader = FileCacheManager.getInstance(this, "diy/file");

        // 裁切控制器
        cropper = new BitmapProcessor();
        // Registered before loadDetail starts any decoding, so scale reports from the cropper
        // reach onScaleChanged.
        cropper.setScaleCallback(this);

        loadingPopup = new PopLoadingLwp(this, findViewById(R.id.rl_root), resModel.pkgName);

        // Starts the detail request; the mask, the regions and the buttons all follow from its
        // callback.
        loadDetail();

        setupPopupAndAds();
        initExtraViews();
        initExtraData();
    }

    /**
     * The edit popup is the one showExitPopup opens when back is pressed with every region filled;
     * its save action shares rather than saves. The exit interstitial is requested now so it can
     * be ready by the time back is pressed.
     */
    private void setupPopupAndAds(){
        editPopup = new PopPhotoEdit(this, new PopPhotoEdit.EditListener() {
            @Override
            public void onSave() {
                editPopup.dismiss();
                EventTracker.trackEvent("DIY_Editor", "action_edit_share", resModel.pkgName, 0L);
                shareEdits();
            }

            @Override
            public void onCancel() {
                editPopup.dismiss();
            }

            @Override
            public void onExit() {
                editPopup.dismiss();
                exitEditor();
            }
        });

        exitInterstitialAd = new InterstitialAd(this);
        exitInterstitialAd.setAdUnitId("<EXIT_INTERSTITIAL_AD_UNIT_ID>");
        exitInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the exit ad ends the editor directly, skipping exitEditor's list-screen
                // check.
                if(unlocked) {
                    Intent data = new Intent().putExtra("unlock_id", resModel.resourceId);
                    setResult(0, data);
                }
                finish();
            }

            // The load runs at start, so a failure only leaves isLoaded() false and back then
            // exits without the ad.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        exitInterstitialAd.loadAd(adRequest);
    }

    /**
     * 初始化编辑界面
     */
    private void initEditor() {

        // 加载裁切区域路径
        loadCropSvgs();

        // 加载裁切区域控件
        addCropLayouts();

        // 显示mask图片
        showMask();
    }

    /**
     * 根据mask图加载界面，填充裁切框，图片框，遮罩
     */
    private void loadMask() {

        // Runs only after the detail has been parsed; the start time lets the tracked events carry
        // the load duration in milliseconds.
        Log.i("lwp_diy", "loadMask url = " + detail.mask_path);
        final long startTime = System.currentTimeMillis();
        downloader.fetch(detail.mask_path, new FileCacheManager.DownloadListener() {
            @Override
            public void onLength(final int length) {
                LogUtil.d("download res start total=" + length);
                // Length and progress are forwarded to the loading popup on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingPopup.initMax(length);

                    }
                });
            }

            @Override
            public void onProgress(final int progress) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingPopup.setProgress(progress);
                    }
                });
            }

            @Override
            public void onCacheHit(InputStream inputStream) {

                int max = new Random().nextInt(10);
                // nextInt(10) gives 0 to 9, and the modulo and offset map that to 5 to 10 fake
                // steps; for example 8 becomes 8 % 6 + 5 = 7. Each step is posted with the same
                // 1000 ms delay, so they all run together about a second later.
                max = max % 6 + 5;

                loadingPopup.initMax(max);

                for ( int i = 1; i <= max; i++) {

                    final int progress = i;
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingPopup.setProgress(progress);
                        }
                    }, 1000);
                }
                // A cache hit decodes and builds the editor directly in this callback, while a
                // fresh download does the same inside runOnUiThread.
                decodeMask(inputStream);

                new DialogHelper().dismissProgressDialog(loadingDialog);
                EventTracker.trackEvent("DIY_Editor", "action_edit_resource_load_success", resModel.pkgName,
                        System.currentTimeMillis()-startTime);
                setupViews();
            }

            @Override
            public void onFailure() {

                EventTracker.trackEvent("DIY_Editor", "action_edit_resource_load_failed", resModel.pkgName,
                        System.currentTimeMillis()-startTime);

                // showLoadFailure closes the editor three seconds later; the popup is dismissed
                // right away.
                showLoadFailure();
                runOnUiThread(new Runnable() {
                    @ Override
                    public void run() {
                        loadingPopup.dismiss();
                    }
                });

            }

            @Override
            public void onDownloaded(final InputStream inputStream) {

                LogUtil.d("download res complete");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        decodeMask(inputStream);
                        new DialogHelper().dismissProgressDialog(loadingDialog);
                        EventTracker.trackEvent("DIY_Editor", "action_edit_resource_load_success", resModel.pkgName,
                                System.currentTimeMillis()-startTime);
                        setupViews();
                    }
                });
            }
        });
    }

    /**
     * Decodes the mask with argument 1 and retries with 2 only on OutOfMemoryError. The stream is
     * closed in every case, so callers must not reuse it. If the retry also throws, the error
     * propagates after the close.
     */
    private void decodeMask(InputStream in){
        try {
            try {
                maskBitmap = cropper.decodeScaledStream(in, 1);
            } catch (OutOfMemoryError e) {
                Log.e("lwp_diy","OutOfMemoryError,Zoom image");
                maskBitmap = cropper.decodeScaledStream(in, 2);
            }
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化布局
     */
    private void setupViews() {
        // 裁切框可用
        cropViewGroup = (FrameLayout) findViewById(R.id.CropViewGroup);

        // cropViewGroup must be looked up first because addCropLayouts adds every region layout to
        // it.
        initEditor();

        TextView save = (TextView) findViewById(R.id.diy_edit_save);
        TextView share = (TextView) findViewById(R.id.diy_edit_share);

        // Save and share are made visible only here, after the mask and regions are in place.
        save.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);

        save.setOnClickListener(this);
        share.setOnClickListener(this);

        findViewById(R.id.edit_iv_back).setOnClickListener(this);
    }

    /**
     * 下载所有裁切区域SVG资源
     */
    @ SuppressWarnings("deprecation")
    private void loadCropSvgs() {
        // With no regions the editor shows only the mask, and canExitDirectly treats the empty
        // list as nothing to lose.
        if (detail == null || detail.cropRegions == null || detail.cropRegions.size() <= 0) {
            Log.e("lwp_diy", "getCropRegions,find corpRegions is null");
            return;
        }

        for (final CropRegionModel crop  : detail.cropRegions) {

            if (crop == null) continue;
            final CropRegion region = new CropRegion();
            // Template coordinates are scaled to the decoded mask and truncated to int. Example:
            // left 300 with scaleX 0.5 gives 150, and width 101 gives 50.
            region.left = (int) (crop.left * scaleX);
            region.width = (int) (crop.width * scaleX);
            region.top = (int) (crop.top * scaleY);
            region.height = (int) (crop.height * scaleY);
            region.plusX = (int) (crop.plusX * scaleX);
            region.plusY = (int) (crop.plusY * scaleY);
            region.order = crop.order;
            region.replacePath = crop.replacePath;
            // The region is listed before its SVG arrives; svg is filled in later by the callbacks
            // below, decoded at the scaled width and height.
            cropRegions.add(region);

            final long startTime = System.currentTimeMillis();
            downloader.fetch(crop.svgPath, new FileCacheManager.DownloadListener() {
                @Override
                public void onLength(int length) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onCacheHit(InputStream inputStream) {
                    region.svg = SvgDecoder.decode(inputStream, region.width, region.height);
                    LockerStreamHandler.close(inputStream);
                }

                @Override
                public void onFailure() {
                    EventTracker.trackEvent("DIY_Editor", "action_edit_svg_load_failed", resModel.pkgName, System.currentTimeMillis()-startTime);
                    // A failure on any single SVG closes the whole editor after the toast.
                    showLoadFailure();
                }

                @Override
                public void onDownloaded(InputStream inputStream) {

                    region.svg = SvgDecoder.decode(inputStream, region.width, region.height);
                    LockerStreamHandler.close(inputStream);
                }
            });
        }
    }

    /**
     * 装载裁切区域控件
     */
    private void addCropLayouts() {

        // Builds one layout per region at its scaled position and size inside the crop group.
        if (cropRegions == null || cropRegions.size() <= 0)
            return;

        for (final CropRegion region : cropRegions) {

            // 裁切控件
            CropRegionLayout layout = new CropRegionLayout(this, region);

            // 设置坐标和裁切大小
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(region.width, region.height);
            params.topMargin = region.top;
            params.leftMargin = region.left;
            layout.setLayoutParams(params);
            // order is used as the child index, so it sets the stacking among region layouts. It
            // is also the key that ties a picked photo back to its region.
            cropViewGroup.addView(layout, region.order);

            // 绑定区域模型
            region.cropRegionLayout = layout;

            // 设置加号点击事件
            layout.setOnPlusClickListener(new CropRegionLayout.OnPlusClickListener() {
                @Override
                public void onPlusClick(int position) {
                    Intent intent = new Intent(DiyEditActivity.this, ImageSelectActivity.class);
                    intent.putExtra("order", region.order);
                    intent.putExtra("pkgName", resModel.pkgName);
                    // onActivityResult matches request code 1000, and handleSelectedImage reads
                    // order from the result to find this region.
                    startActivityForResult(intent, 1000);
                }
            });

        }
    }

    /**
     * Only marks the wallpaper resource as present. Its stream is closed unread. The save thread
     * waits on resourceLoaded before reporting; a failed download closes the editor (showLoadFailure),
     * which also ends that wait.
     */
    private void loadResource(){

        final long startTime = System.currentTimeMillis();
        downloader.fetch(detail.resourcePath, new FileCacheManager.DownloadListener() {

            @Override
            public void onLength(int length) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onCacheHit(InputStream inputStream) {
                resourceLoaded = true;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {
                EventTracker.trackEvent("DIY_Editor", "action_edit_lwp_load_failed", resModel.pkgName, System.currentTimeMillis()-startTime);
                showLoadFailure();
            }

            @Override
            public void onDownloaded(InputStream inputStream) {
                resourceLoaded = true;
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 加载Mask层
     */
    private void showMask() {
        maskView = (ImageView) findViewById(R.id.iv_mask);
        maskView.setImageBitmap(maskBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_iv_back:
                onBackPressed();
                break;

            case R.id.diy_edit_save:
                saveEdits();
                break;

            case R.id.diy_edit_share:
                // The share button tracks the share event here and then runs the same all-filled
                // check and export that the popup's save uses.
                EventTracker.trackEvent("DIY_Editor", "action_edit_share", resModel.pkgName, 0L);
                shareEdits();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Exit is direct unless every region holds an image and no save or export has begun; in
        // that case the popup asks first.
        if (canExitDirectly()) {
            Random random = new Random();
            int rand = random.nextInt();
            // nextInt() may be negative, but rand % 2 is still 0 for every even value, so the ad
            // shows on about half of the eligible presses. adShown limits it to once per editor.
            if(!adShown && exitInterstitialAd != null && exitInterstitialAd.isLoaded() && rand % 2 == 0){
                exitInterstitialAd.show();
                adShown = true;
            }else {
                if(unlocked) {
                    Intent data = new Intent().putExtra("unlock_id", resModel.resourceId);
                    setResult(0, data);
                }
                exitEditor();
            }
        } else {
            showExitPopup();
        }
    }

    private void showExitPopup(){
        if(editPopup != null){
            editPopup.showPopWindow(findViewById(R.id.rl_root));
        }
    }

    /**
     * Returns false only when filled-in work would be lost: regions exist, each has an image, and
     * neither saving nor exporting has begun. Example: with three regions and only two filled, the
     * loop returns true at the empty one.
     */
    private boolean canExitDirectly() {

        if (isFinishing()) {
            return true;
        }

        if (isSaving) {
            return true;
        }

        if(isExporting){
            return true;
        }

        if (cropRegions == null || cropRegions.isEmpty()) {
            return true;
        } else {
            for (CropRegion region : cropRegions) {

                // Relies on addCropLayouts having bound a layout to every region.
                if (!region.cropRegionLayout.hasImage) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Renders every region's crop on the UI thread before any file is written. A crop failure
     * therefore stops the save with nothing written and isSaving still false.
     */
    private void saveEdits() {
        if (isSaving) {
            return;
        }

        // 检查图片是否已经选择完全
        for (CropRegion region : cropRegions) {
            if (!region.cropRegionLayout.hasImage) {
                Toast.makeText(this, R.string.diy_edit_unselect_str, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // 异常处理
        for (CropRegion region : cropRegions) {
            // Each attempt gets a fresh timestamped file Uri, for example pic0 followed by the
            // current milliseconds and .png.
            region.picUri = createPicUri("pic" + region.order);

            try {
                region.cropBitmap = cropper.renderSvgMask(region);
            } catch (Exception e) {
                Crashlytics.logException(e);
                Toast.makeText(this, R.string.msg_crop_failed, Toast.LENGTH_SHORT).show();
                return;
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError gets one retry after a GC request, and a second one aborts
                // the save. Any other exception aborts at once.
                System.gc();
                try {
                    region.cropBitmap = cropper.renderSvgMask(region);
                } catch (OutOfMemoryError retryError) {
                    Crashlytics.logException(retryError);
                    Toast.makeText(this, R.string.msg_crop_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Crashlytics.logException(e);
            }
        }

        // Set only after all crops have rendered, so a failed render leaves save available to try
        // again.
        isSaving = true;

        String waitMessage = getResources().getString(R.string.crap_saving);
        boolean cancelable = false;
        boolean indeterminate = true;
        // Indeterminate and not cancelable; message 0 dismisses it.
        saveDialog = ProgressDialog.show(DiyEditActivity.this, "", waitMessage, indeterminate, cancelable);

        // 启动后台线程
        saveCropBitmaps();
    }

    private void saveCropBitmaps() {

        new Thread(){

            @Override
            public void run() {
                // Counts successful writes. Each crop bitmap is recycled right after its write,
                // whether or not the write succeeded.
                int result = 0;
                for (CropRegion region : cropRegions) {

                    boolean success = saveBitmapToUri(region.cropBitmap, region.picUri);
                    BitmapUtil.recycle(region.cropBitmap);

                    if (success) {
                        result++;
                    }
                }

                final Message message = Message.obtain();
                message.what = 0;
                message.obj = result;

                // 等待壁纸资源下载完成; a failed download finishes the editor (message 1), which
                // ends the wait without a report.
                while(!resourceLoaded && !isFinishing());
                if (resourceLoaded) {
                    messageHandler.sendMessageDelayed(message, 500);
                }
            }
        }.start();


    }

    /**
     * 保存图片到指定的Uri
     */
    private boolean saveBitmapToUri(Bitmap bitmap, Uri uri) {

        // Returns true as soon as compress has run on an opened stream. A null Uri, a null stream
        // or an IOException give false. The stream is closed in finally, including after the true
        // return. PNG is lossless, so the quality value 100 has no effect.
        if (uri == null) return false;
        OutputStream stream = null;

        try {
            try {
                stream = getContentResolver().openOutputStream(uri);

                if (stream != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    return true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    private Uri createPicUri(String name) {
        // Files go under the StorageDirs temp directory as the name plus the current milliseconds,
        // so saves made at different milliseconds get distinct files.
        File file = new File(StorageDirs.getHeartTempDir(this), name + System.currentTimeMillis() + ".png");

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        return Uri.fromFile(file);
    }

    private Uri createShareUri() {
        // Share images are named by milliseconds alone in the share directory; parent folders are
        // created on demand.
        File file = new File(StorageDirs.getShareDir(), System.currentTimeMillis() + ".png");

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        return Uri.fromFile(file);
    }

    private void handleSelectedImage(Intent intent) {
        // -1 is the fallback when the extra is missing; it matches no region unless one has order
        // -1.
        int order = intent.getIntExtra("order", -1);
        String imageFile = intent.getStringExtra("data");
        if (TextUtils.isEmpty(imageFile)) {
            Toast.makeText(this, R.string.diy_photo_error, Toast.LENGTH_SHORT).show();
            return;
        }

        File tempFile = new File(imageFile);
        if(!tempFile.exists()){
            Toast.makeText(this, R.string.diy_photo_error, Toast.LENGTH_SHORT).show();
            return;
        }
        for (CropRegion region : cropRegions) {
            if (order == region.order) {

                // The old image is cleared from the view and its bitmap recycled before the new
                // decode starts.
                region.cropRegionLayout.setImageBitmap(null);
                BitmapUtil.recycle(region.srcBitmap);

                // 绘图
                int degree = BitmapUtil.readDegree(imageFile);
                Bitmap srcBitmap = null;

                try {
                    srcBitmap = cropper.decodeCroppedFile(imageFile, region, degree, 1, cropMatrix);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    // The retry after OutOfMemoryError uses 2 instead of 1. A second failure
                    // propagates to onActivityResult, which reports it.
                    srcBitmap = cropper.decodeCroppedFile(imageFile, region, degree,2, cropMatrix);
                }

                region.cropRegionLayout.setImageBitmap(srcBitmap);
                region.cropRegionLayout.setPlusImageviewGone();

                // 保存源图
                region.srcBitmap = srcBitmap;
                // Stops at the first region with this order, so with duplicate orders only the
                // first one is filled.
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @ Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes and canceled picks go straight to the superclass.
        if (requestCode == 1000 && resultCode == RESULT_OK) {

            boolean selectFailed = false;
            try {
                handleSelectedImage(data);

            } catch (OutOfMemoryError e) {
                selectFailed = true;
                Log.i("lwp_diy","内存溢出");
                Toast.makeText(this, R.string.diy_photo_error, Toast.LENGTH_SHORT).show();

                Crashlytics.logException(e);

            } catch (Exception e) {
                selectFailed = true;

                Log.i("lwp_diy",e.toString());
                Toast.makeText(this, R.string.diy_photo_error, Toast.LENGTH_SHORT).show();

                Crashlytics.logException(e);

            }finally{
                // Any failure, memory or otherwise, is tracked once here, and a GC is requested
                // after every pick.
                if(selectFailed) {
                    EventTracker.trackEvent("DIY_Editor", "action_edit_selected_failed", resModel.pkgName, 0L);
                }

                try{
                    System.gc();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScaleChanged(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {

        // The rewarded video is destroyed before super.onDestroy; popups and dialogs are closed
        // afterwards.
        if(rewardedVideoAd != null){
            rewardedVideoAd.destroy(this);
        }
        super.onDestroy();

        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }

        if(editPopup != null){
            editPopup.dismiss();
        }

        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.dismissProgressDialog(loadingDialog);
        dialogHelper.dismissProgressDialog(savingDialog);

        // Mask and source bitmaps are recycled and the list is emptied; the catch keeps a recycle
        // error from stopping teardown.
        try{
            // 清理图片以释放内存
            BitmapUtil.recycle(maskBitmap);
            for (CropRegion region : cropRegions) {
                BitmapUtil.recycle(region.srcBitmap);
            }
            if (cropRegions != null) {
                cropRegions.clear();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Shows the failure toast and posts message 1, which finishes the editor three seconds later.
     * The detail, mask, SVG and wallpaper failure callbacks all come here.
     */
    private void showLoadFailure() {

        showToastWithDuration(getString(R.string.load_resource_fialure),
                Toast.LENGTH_SHORT);
        Message message = Message.obtain();
        message.what = 1;
        messageHandler.sendMessageDelayed(message, 3000);
    }

    /**
     * Any throwable from composing or starting the export closes the saving dialog again;
     * otherwise the share outcomes close it.
     */
    private void startExport() {
        try {
            DialogHelper dialogHelper = new DialogHelper();
            savingDialog = dialogHelper.showProgressDialog(this, "saving...");
            exportAndShare();
        } catch (Exception e) {
            e.printStackTrace();
            savingDialog.dismiss();
        } catch (Error error) {
            error.printStackTrace();
            savingDialog.dismiss();
        }
    }

    private void exportAndShare() {

        // The composite has the mask's pixel size. The region layouts are drawn first and the mask
        // over them, so the mask lies on top of the photos.
        final Bitmap bitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), AhaApplication.getInstance().bitmapConfig);
        final Canvas canvas = new Canvas(bitmap);
        cropViewGroup.draw(canvas);
        maskView.draw(canvas);

        final Uri shareUri = createShareUri();
        // From here on, back exits directly without the popup.
        isExporting = true;
        shareInterstitialAd = new InterstitialAd(DiyEditActivity.this);
        // The PNG is written off the UI thread. The ad is then requested on the UI thread, and its
        // outcome decides which message is sent.
        new Thread(new Runnable() {
            @ Override
            public void run() {

                final boolean success = saveBitmapToUri(bitmap, shareUri);

                DiyEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        shareInterstitialAd.setAdUnitId("<SHARE_INTERSTITIAL_AD_UNIT_ID>");
                        // If the share ad loads, the editor finishes and sends 5, which opens
                        // SaveActivity and shows the ad. If the load fails, it finishes and sends
                        // 4. Closing a shown ad sends 2. A failed write sends 3 in each of these
                        // cases.
                        shareInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                savingDialog.dismiss();
                                if(unlocked) {
                                    Intent data = new Intent().putExtra("unlock_id", resModel.resourceId);
                                    setResult(0, data);
                                }
                                finish();
                                Message message = Message.obtain();
                                if(success){
                                    message.what = 5;
                                    message.obj = shareUri;
                                }else{
                                    message.what = 3;
                                }
                                messageHandler.sendMessage(message);
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Message message = Message.obtain();
                                if (success) {
                                    message.what = 2;
                                    message.obj = shareUri;
                                } else {
                                    message.what = 3;
                                }
                                messageHandler.sendMessage(message);
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                savingDialog.dismiss();
                                if(unlocked) {
                                    Intent data = new Intent().putExtra("unlock_id", resModel.resourceId);
                                    setResult(0, data);
                                }
                                finish();
                                Message message = Message.obtain();
                                if (success) {
                                    message.what = 4;
                                    message.obj = shareUri;
                                } else {
                                    message.what = 3;
                                }
                                messageHandler.sendMessage(message);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                        AdRequest adRequest = new AdRequest.Builder().build();
                        shareInterstitialAd.loadAd(adRequest);
                    }
                });

            }
        }).start();
    }

    /**
     * Applies the same all-regions-filled check as saveEdits, then starts the composite export.
     */
    private void shareEdits() {
        // 检查图片是否已经选择完全
        for (CropRegion region : cropRegions) {
            if (!region.cropRegionLayout.hasImage) {
                Toast.makeText(this, R.string.diy_edit_unselect_str, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        startExport();
    }

    private void scanMediaFile(Uri uri) {

        // Asks the media scanner to index the new share file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * The unlock check is deferred 500 ms while the detail request runs. The mask and wallpaper
     * resource are fetched only when the response reports success; otherwise the editor closes.
     */
    private void loadDetail() {

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUnlockState();
            }
        }, 500);

        // The request carries only the package name.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pkgName", resModel.pkgName);

        DiyDetailRequest request = new DiyDetailRequest();
        request.addParams(params);
        requestHandle = request.send(new RequestCallback() {

            @ Override
            public void onSuccess(String data) {

                ResponseModel model = new ResponseModel();
                try {
                    // The envelope's code, message and result are read by hand; result holds the
                    // detail JSON that Gson maps to DiyDetailModel.
                    JSONObject json = new JSONObject(data);
                    model.code = json.getInt("code");
                    model.message = json.getString("message");
                    model.result = json.getString("result");
                    if (model.success()) {
                        Gson gson = new Gson();
                        detail = gson.fromJson(model.result, new TypeToken<DiyDetailModel>(){}.getType());
                        // The mask and wallpaper downloads start together. The editor appears
                        // after the mask arrives, while saving waits for the resource.
                        loadMask();
                        loadResource();
                    } else {
                        showLoadFailure();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only the JSON error path dismisses the loading popup here.
                    loadingPopup.dismiss();
                    showLoadFailure();
                }

            }
            @Override
            public void onError() {
                showLoadFailure();
            }
        });
    }

    /**
     * Type 1 never shows the unlock mask, type 2 skips it if unlocked within the last week, and
     * any other type always shows it. Example: for a type 2 resource unlocked three days ago the
     * elapsed time is below WEEK_IN_MILLIS, so the loading popup shows instead.
     */
    private void checkUnlockState(){

        boolean beUnlocked = false;
        if(resModel.type == 2){
            long retainTime = PrefsHelper.getLong(this,
                    resModel.resourceId + "_usetime", 0L);
            if(retainTime > 0){
                long currentTime = System.currentTimeMillis();
                // 一周内解锁过的资源无需再次解锁
                if(currentTime - retainTime < DateUtils.WEEK_IN_MILLIS){
                    beUnlocked = true;
                }
            }
        }

        if(resModel.type != 1 && !beUnlocked){
            // Unlock runs the rewarded video, and give up takes the normal back path.
            unlockMask.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_unlock).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardAd();
                }
            });
            findViewById(R.id.btn_giv_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }else {

            loadingPopup.showPopWindow(findViewById(R.id.rl_root));
        }
    }

    /**
     * Each attempt resets the reward flags and builds a new rewarded video instance, which is
     * shown as soon as it loads. The user can cancel the loading dialog.
     */
    private void showRewardAd(){
        rewardCompleted = false;
        adStartTime = 0;
        unlocked = false;
        final ProgressDialog dialog = ProgressDialog.show(DiyEditActivity.this, "",
                getResources().getString(R.string.loading_video), true, true);
        MobileAds.initialize(this, "<ADMOB_APP_ID>");
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                dialog.dismiss();
                rewardedVideoAd.show();
                LogUtil.d("RewardVideoAd onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                LogUtil.d("RewardVideoAd onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                LogUtil.d("RewardVideoAd onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                LogUtil.d("RewardVideoAd onRewardedVideoAdClosed");
                // Closing the video also runs the unlock check, so an early close can still unlock
                // by viewing time.
                updateUnlockState();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                LogUtil.d("RewardVideoAd onRewarded");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                dialog.dismiss();
                // Leaving the app hides the mask without setting unlocked or storing the use time.
                unlockMask.setVisibility(View.GONE);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                dialog.dismiss();
                LogUtil.d("RewardVideoAd onRewardedVideoAdFailedToLoad:" + errorCode);
                // Debug builds open the editor when no ad loads; other builds close it after 500
                // ms.
                if(BuildConfig.BUILD_TYPE.equals("debug")){
                    unlockMask.setVisibility(View.GONE);
                }else {
                    showToast("Unlock failed!");
                    unlockMask.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                LogUtil.d("RewardVideoAd onRewardedVideoCompleted");
                rewardCompleted = true;
                updateUnlockState();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedVideoAd.loadAd("<REWARDED_VIDEO_AD_UNIT_ID>", adRequest);
    }

    /**
     * Synchronized and guarded by unlocked because both the completed and the closed callbacks
     * call it; only the first passing call hides the mask and stores the current time. The int
     * cast applies before the division, so a 7000 ms gap gives 7, which passes the default of 6.
     */
    private synchronized void updateUnlockState(){
        final long currentTime = System.currentTimeMillis();
        int viewTime = (int) (currentTime - adStartTime) / 1000;
        if(!unlocked){
            if(rewardCompleted || viewTime >= incentiveEffectiveTime){
                unlockMask.setVisibility(View.GONE);
                PrefsHelper.putLong(this,
                        resModel.resourceId + "_usetime", System.currentTimeMillis());
                unlocked = true;
            }else {
                showToast("Unlock failed!");
            }
        }
    }

    /**
     * When ResListActivity is already running, finishing returns to it; otherwise it is started
     * before finishing.
     */
    private void exitEditor(){
        if(TaskChecker.isActivityRunning(ResListActivity.class, this)){
            if(unlocked) {
                Intent data = new Intent().putExtra("unlock_id", resModel.resourceId);
                setResult(0, data);
            }
            finish();
        }else{
            openActivity(ResListActivity.class);
            if(unlocked) {
                Intent data = new Intent().putExtra("unlock_id", resModel.resourceId);
                setResult(0, data);
            }
            finish();
        }
    }

    private void initExtraViews() {
    }

    private void initExtraData() {
    }

    @Override
    public void onResume() {
        // The rewarded video follows the activity's resume and pause.
        if(rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if(rewardedVideoAd != null){
            rewardedVideoAd.pause(this);
        }
        super.onPause();
    }
}
