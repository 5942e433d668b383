/*
 * Shows a saved picture after editing, with a share button, a home button and a native ad below
 * it. The screen is built in one of two places: in onCreate when the launching extras set "lauch"
 * to true, or in onNewIntent. Both read a ShareModel under "param_name", which gives the picture's
 * Uri and a package name attached to each tracking event. initViews must run after setContentView
 * because it looks up views, and it decodes the picture from the Uri's path. Sharing turns that
 * Uri into one other apps can open and hands it to the system chooser, and leaving the screen
 * tries to show an interstitial.
 */
package com.tallatix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.ad.ADError;
import com.tallatix.ad.ADNatived;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.InterstitialAd;
import com.tallatix.ad.LogUtil;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.ad.model.AdMode;
import com.tallatix.model.ShareModel;
import com.tallatix.util.EventTracker;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import diy.photo.editor.frame.live.wallpaper.R;

import java.io.File;
import java.util.List;

public class SaveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Points at a file on disk: loadShareBitmap decodes its path, and prepareShareUri wraps the
     * same path for sharing.
     */
    private Uri shareUri;

    private ImageView shareImage;

    private InterstitialAd interstitialAd;
    private AppAd appAd;

    /**
     * Package name from the ShareModel, sent as the label of every DIY_Save_Result event; it stays
     * empty until a ShareModel is read.
     */
    private String pkgName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // setContentView must come before initViews and loadNativeAd, because both look up views
        // in activity_save.
        if (bundle != null && bundle.getBoolean("lauch")) {
            setContentView(R.layout.activity_save);
            if (bundle != null && bundle.containsKey("param_name")) {
                ShareModel model = bundle.getParcelable("param_name");
                shareUri = model.uri;
                this.pkgName = model.pkgName;
                Log.i("SaveActivity", "pkg = " + pkgName);

                initViews();
                loadNativeAd();
                EventTracker.trackEvent("DIY_Save_Result", "action_save_page_success", this.pkgName, 0L);
            }
        } else {
            // Without the flag no layout is set, so the activity is only a transparent window, and
            // only a later onNewIntent builds the screen.
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent call below return this new intent instead of the one the
        // activity was started with.
        setIntent(intent);
        // Turns the window white, replacing the transparent background set in onCreate when the
        // activity was launched without the flag.
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        setContentView(R.layout.activity_save);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || !bundle.containsKey("param_name")) {
            return;
        }
            ShareModel model = bundle.getParcelable("param_name");
            shareUri = model.uri;
            this.pkgName = model.pkgName;
            Log.i("SaveActivity", "pkg = " + pkgName);
            initViews();
            loadNativeAd();
            EventTracker.trackEvent("DIY_Save_Result", "action_save_page_success", this.pkgName, 0L);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitial();
    }

    private void showInterstitial() {
        // Shows only when both an interstitial and the ad to show with it are set; otherwise
        // leaving the screen shows nothing.
        if (interstitialAd != null && appAd!=null) {
            interstitialAd.show(appAd);
        }
    }

    private void loadNativeAd() {
        final FrameLayout adLayout = (FrameLayout) findViewById(R.id.main_ad_layout);
        // Requests one ad for the save-page medium rectangle slot; only the first ad in the result
        // is used.
        ADNatived adNatived = new ADNatived(this, ADSlot.SAVE_MREC, 1);

        adNatived.loadNativeAd(new AdListener() {

            @Override
            public void onAdLoaded(List<AppAd> appAdList) {
                if (appAdList == null) return;
                AppAd ad = appAdList.get(0);
                if (ad == null) return;

                AdMode adMode = ad.getAdMode();
                if (adMode == null) return;

                // Only ads backed by FanAdModel are rendered; for any other ad mode the ad layout
                // keeps its previous state.
                if (adMode instanceof FanAdModel) {
                    if (ad != null) {
                        ad.hasImpl = true;
                    }
                    NativeAd nativeAd = ((FanAdModel) adMode).getMetaNatived();
                    View view = NativeAdView.render(SaveActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                    adLayout.setVisibility(View.VISIBLE);
                    // Removes any view already in the layout so it holds only this ad.
                    adLayout.removeAllViews();
                    adLayout.addView(view);
                }
            }

            @Override
            public void onError(ADError adError) {
                LogUtil.e("load pop loading native errpr:" + adError.getMessage());
            }

            @Override
            public void onClick(AppAd appAd) {

            }

            @Override
            public void onShown(AppAd appAd) {

            }

        });
    }

    private void initViews() {
        shareImage = (ImageView) findViewById(R.id.save_iv_shareImage);

        // Decodes the picture right away, so shareUri must already be set by the caller.
        loadShareBitmap();

        findViewById(R.id.save_iv_share).setOnClickListener(this);
        findViewById(R.id.save_iv_home).setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.titlebar_tv_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.diy_edit_share);
        findViewById(R.id.titlebar_bt_navigate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_bt_navigate:
                // The title-bar button logs the same home-click event as the home button, but it
                // only closes this screen and does not open the resource list.
                EventTracker.trackEvent("DIY_Save_Result", "action_save_page_click_home", pkgName, 0L);
                finishWithAnimation();
                showInterstitial();
                break;
            // Share the picture through the system chooser
            case R.id.save_iv_share:
                EventTracker.trackEvent("DIY_Save_Result", "action_save_page_click_share", pkgName, 0L);

                final Uri uri = prepareShareUri(shareUri);
                shareImage(uri);
                break;
            // Go back to home page
            case R.id.save_iv_home:
                EventTracker.trackEvent("DIY_Save_Result", "action_save_page_click_home", pkgName, 0L);

                finishWithAnimation();
                    // Opens the resource list after this screen is told to finish; the
                    // interstitial then shows over it if one is set.
                    openActivity(ResListActivity.class);
                showInterstitial();
                break;
        }
    }

    /**
     * Load image and display it
     */
    private void loadShareBitmap() {
        // Reads the file at the Uri's path at full size. If decoding fails, decodeFile returns
        // null and the image view is left empty.
        Bitmap bitmap = BitmapFactory.decodeFile(shareUri.getPath());
        shareImage.setImageBitmap(bitmap);
    }

    private Uri prepareShareUri(final Uri sourceUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final File file = new File(sourceUri.getPath());
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The authority has to match a FileProvider declared with that name, and the file must
            // lie in a directory that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(this, "diy.photo.editor.frame.live.wallpaper.fileprovider", file);
        } else {
            return sourceUri;
        }
    }


    private void shareImage(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The wildcard image type lets any app that accepts images appear in the chooser, which is
        // titled with the app name.
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
    }
}
