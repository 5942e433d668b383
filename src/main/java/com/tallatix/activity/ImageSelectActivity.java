/*
 * Shows the device's gallery images in a grid with a camera tile first and a native ad banner on
 * top, and returns the chosen or newly taken photo's path to the caller. onCreate builds the
 * views, creates a permission-gated image selector and asks it for gallery images, which arrive in
 * onImageLoadFinished. Taps come back from the adapter through onPicClick or onCameraClick. A
 * camera capture stores its target path in cameraPath, which the result in onActivityResult then
 * reads. When a selector call must wait for a permission, invoke keeps its parameters in
 * pendingParam until onRequestPermissionsResult hands them back to PermissionManager.
 */
package com.tallatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallatix.ImageSelector.ImageItem;
import com.tallatix.ImageSelector.ImageSelector;
import com.tallatix.ImageSelector.ImageSelectorImpl;
import com.tallatix.ImageSelector.OnImageLoadFinishedListener;
import com.tallatix.ImageSelector.permission.ImageSelectorInvocationHandler;
import com.tallatix.ImageSelector.permission.InvokeListener;
import com.tallatix.ImageSelector.permission.InvokeParam;
import com.tallatix.ImageSelector.permission.PermissionManager;
import com.tallatix.ImageSelector.permission.TContextWrap;
import com.tallatix.activity.adapter.PicSelectRvAdapter;
import com.tallatix.ad.ADError;
import com.tallatix.ad.ADNatived;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.LogUtil;
import com.tallatix.ad.AdLoader;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.ad.model.AdMode;
import com.tallatix.foundation.image.ImageManager;
import com.tallatix.model.LocalAdModel;
import com.tallatix.util.DensityUtil;
import com.tallatix.util.StorageDirs;
import com.tallatix.util.EventTracker;
import com.tallatix.widget.DividerGridItemDecoration;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import diy.photo.editor.frame.live.wallpaper.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectActivity extends BaseActivity implements View.OnClickListener, OnImageLoadFinishedListener,
        InvokeListener, PicSelectRvAdapter.OnPicSelectListener {

    private Uri cameraUri;
    private String cameraPath;
    /**
     * Read from the launching intent (0 if absent) and passed back unchanged in every result
     * intent.
     */
    private int order;
    /**
     * Built once by getImageSelector; onCameraClick relies on it being set in onCreate.
     */
    private ImageSelector imageSelector;
    private RecyclerView recyclerView;
    private PicSelectRvAdapter adapter;
    private boolean isFinishing;
    private List<ImageItem> imageItems = new ArrayList<>();

    /**
     * Only one call can wait at a time; a later WAIT replaces the earlier one.
     */
    private InvokeParam pendingParam;

    private RelativeLayout adContainer;
    private LocalAdModel localAdModel = new LocalAdModel();
    private boolean adShownFlag = false;

    private View closeButton;

    /**
     * Used only as the label of the tracked events; it is null when the launching intent has no
     * "pkgName" extra.
     */
    private String pkgName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        Intent intent = getIntent();
        order = intent.getIntExtra("order", 0);
        pkgName = intent.getStringExtra("pkgName");
        // The capture may return to a new instance after the system killed the app.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
        initViews();
        getImageSelector();
        imageSelector.getImageFromGallery(this);
        // The ad load is started after initViews so that adContainer is already found when the
        // listener captures it.
        loadNativeAd();
        // Reference point for the elapsed-time values sent with the "selected" events.
        startTime = System.currentTimeMillis();
        EventTracker.trackEvent("DIY_Album_Select", "action_album_open", pkgName, 0L);
    }

    private long startTime = 0;

    private void initViews() {
        findViewById(R.id.selectpic_iv_back).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_pic_select_view);
        // Six spans let a photo take 2 spans, giving 3 columns to match the divider decoration,
        // while an ad item takes all 6 as a full row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any failure to look up the item falls back to the normal 2-span cell instead of
                // breaking layout.
                try {
                    // With no items yet, every cell gets the normal width.
                    if (adapter.getItems() == null || adapter.getItems().isEmpty()) {
                        return 2;
                    }
                    ImageItem item = adapter.getItem(position);
                    if (item != null && item.isad) {
                        return 6;
                    } else {
                        return 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this, DensityUtil.dpToPx(this, 2.6f), 3));
        adapter = new PicSelectRvAdapter(this, imageItems);
        adapter.setOnPicSelectListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastScrollPosition = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adContainer = (RelativeLayout) findViewById(R.id.ad_unit);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // References are dropped before super.onDestroy so the list, adapter and view tree are no
        // longer held by this instance.
        imageSelector = null;
        imageItems = null;
        adapter = null;
        recyclerView = null;

        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so a capture started before the process was killed can still be
        // returned.
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    public void onImageLoadFinished(List<ImageItem> items) {
        // A null or empty result leaves the grid as it was, without even the camera tile.
        if (null != items && items.size() > 0) {
            try {

                // The grid is emptied and refreshed before the new items are added, so a repeated
                // load never shows duplicates.
                imageItems.clear();
                adapter.notifyDataSetChanged();

                ImageItem imageItem = new ImageItem();
                imageItem.isCamera = true;
                // The camera placeholder is inserted into the caller's list at index 0, so it
                // becomes the first cell after addAll.
                items.add(0, imageItem);

                if (!isFinishing) {
                    Log.i("lwp_diy", "isfinshing = " + isFinishing);
                    // The ad cache is checked only while the isFinishing field is false.
                    AdLoader.checkCache(ADSlot.ALBUM_TOP_NATIVED);
                }
                imageItems.addAll(items);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onImageLoadFailed(String error) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final @NonNull String[] permissions, final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.handlePermissionsResult(this,
                PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), pendingParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permissions needed by the selector method about to run; WAIT means a request
        // is in progress and the call must resume later.
        PermissionManager.TPermissionType permissionType = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            pendingParam = invokeParam;
        }

        return permissionType;
    }

    /**
     * Lazily wraps ImageSelectorImpl in a handler bound to this activity, whose invoke() is the
     * InvokeListener method answering permission checks; the bound object is cast to the
     * ImageSelector interface.
     */
    private ImageSelector getImageSelector() {
        if (imageSelector == null) {
            imageSelector = (ImageSelector) ImageSelectorInvocationHandler.of(this).bind(new ImageSelectorImpl(this));
        }
        return imageSelector;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.selectpic_iv_back) {
            finish();
        }
    }

    @Override
    public void onPicClick(int position) {
        // A negative position finishes without calling setResult, so the caller gets the default
        // cancelled result.
        if (position >= 0) {
            EventTracker.trackEvent("DIY_Album_Select", "action_album_selected", pkgName, System.currentTimeMillis() - startTime);
            // Positions index imageItems directly, so position 0 is the camera placeholder item.
            setResult(RESULT_OK, buildResultIntent(imageItems.get(position).path));
        }

        finish();
    }

    /**
     * The intent only carries extras for setResult; its "data" is a file path and "order" echoes
     * the launch value.
     */
    private Intent buildResultIntent(String data) {
        Intent intent = new Intent(ImageSelectActivity.this, DiyEditActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("order", order);
        return intent;
    }

    @Override
    public void onCameraClick() {
        EventTracker.trackEvent("DIY_Album_Select", "action_album_camera", pkgName, 0L);
        // createCameraUri keeps the file's path in a field (and the saved state) because the
        // capture result comes back later in onActivityResult.
        cameraUri = createCameraUri();
        imageSelector.takePicture(cameraUri);
    }

    /**
     * Names the file after the current time in milliseconds, so a time of 1234 gives "1234.png" in
     * the camera directory, creating that directory first if needed.
     */
    private Uri createCameraUri() {
        File file = new File(StorageDirs.getCameraDir(),
                System.currentTimeMillis() + ".png");

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        cameraPath = file.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this,
                    "diy.photo.editor.frame.live.wallpaper.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled capture, finishes with no result set.
        if (resultCode == RESULT_OK) {
            EventTracker.trackEvent("DIY_Album_Select", "action_album_camera_selected", pkgName, System.currentTimeMillis() - startTime);
            // Makes the new photo visible to the media store and gallery apps; the scanner takes
            // a file URI, not the provider's content URI.
            scanMediaFile(Uri.fromFile(new File(cameraPath)));
            // The returned path is the one chosen in createCameraUri or restored from saved state.
            setResult(RESULT_OK, buildResultIntent(cameraPath));
        }

        finish();
    }

    private void loadNativeAd() {
        // Requests one native ad for the album-top slot.
        ADNatived adLoader = new ADNatived(getApplicationContext(), ADSlot.ALBUM_TOP_NATIVED, 1);
        // The listener keeps only soft references, so a slow ad load does not by itself keep this
        // activity or its container from being collected.
        adLoader.loadNativeAd(new NativeAdListener(new SoftReference<Activity>(this), new SoftReference<View>(adContainer)));
    }

    /**
     * Looks up the ad views from the activity's layout; if the activity reference is null or
     * cleared, every view field stays null.
     */
    static class AdViewHolder {
        private SoftReference<Activity> activityRef;
        private LinearLayout choicesContainer;
        private Button ctaButton;
        private TextView titleView;
        private TextView descView;
        private ImageView iconView;
        private RelativeLayout adUnit;

        public AdViewHolder(SoftReference<Activity> activityRef) {
            if (activityRef != null && activityRef.get() != null) {
                this.activityRef = activityRef;
                Activity activity = activityRef.get();
                ctaButton = (Button) activity.findViewById(R.id.native_ad_call_to_action);
                adUnit = (RelativeLayout) activity.findViewById(R.id.ad_unit);
                iconView = (ImageView) activity.findViewById(R.id.iv_icon);
                titleView = (TextView) activity.findViewById(R.id.tv_title);
                descView = (TextView) activity.findViewById(R.id.tv_des);
                choicesContainer = (LinearLayout) activity.findViewById(R.id.ad_choices_container);
            }
        }

        public void bindNativeAd(NativeAd nativeAd) {
            // Any exception while binding, including one from a view field left null, is caught
            // and printed so ad problems never crash the screen.
            try {
                // Each text or icon is set only when non-empty, so the layout's own defaults stay
                // otherwise.
                if (!TextUtils.isEmpty(nativeAd.getAdTitle())) {
                    titleView.setText(nativeAd.getAdTitle());
                }

                if (!TextUtils.isEmpty(nativeAd.getAdSubtitle())) {
                    descView.setText(nativeAd.getAdSubtitle());
                }

                if (!TextUtils.isEmpty(nativeAd.getAdIcon().getUrl())) {
                    ImageManager.getInstance().display(nativeAd.getAdIcon().getUrl(), iconView);
                }

                if (!TextUtils.isEmpty(nativeAd.getAdCallToAction())) {
                    ctaButton.setText(nativeAd.getAdCallToAction());
                }

                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(ctaButton);
                // Only the call-to-action button is registered, so only it reports clicks to the
                // ad.
                nativeAd.registerViewForInteraction(ctaButton, clickableViews);

                if (activityRef != null && activityRef.get() != null) {
                    AdChoicesView adChoicesView = new AdChoicesView(activityRef.get(), nativeAd, true);
                    // The container is cleared first so a repeated bind shows a single choices
                    // view.
                    choicesContainer.removeAllViews();
                    if (adChoicesView != null) {
                        choicesContainer.addView(adChoicesView, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the banner container and fills it when a native ad arrives; other ad modes and errors
     * leave the container unchanged.
     */
    static class NativeAdListener implements AdListener {

        SoftReference<Activity> activityRef;
        SoftReference<View> viewRef;

        NativeAdListener(SoftReference<Activity> activityRef, SoftReference<View> viewRef) {
            this.activityRef = activityRef;
            this.viewRef = viewRef;
        }

        @Override
        public void onAdLoaded(List<AppAd> list) {
            if (list != null) {
                // Only the first ad in the list is used.
                AppAd appAd = list.get(0);
                if (appAd != null) {
                    AdMode adMode = appAd.getAdMode();
                    if (adMode == null)
                        return;
                    // Only FanAdModel ads are shown; for any other mode nothing is marked or
                    // displayed.
                    if (adMode instanceof FanAdModel) {
                        appAd.hasImpl = true;
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().setVisibility(View.VISIBLE);
                        }

                        NativeAd ad = ((FanAdModel) adMode).getMetaNatived();
                        AdViewHolder holder = new AdViewHolder(activityRef);
                        holder.bindNativeAd(ad);
                    }

                }
            }
        }

        @Override
        public void onError(ADError error) {
            LogUtil.e("load pop loading native errpr:" + error.getMessage());
        }

        @Override
        public void onClick(AppAd appAd) {
        }

        @Override
        public void onShown(AppAd appAd) {
        }
    }

    /**
     * Asks the media scanner to index the file, so the photo appears in the media store and
     * gallery apps.
     */
    private void scanMediaFile(Uri uri) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        sendBroadcast(mediaScanIntent);
    }

}
