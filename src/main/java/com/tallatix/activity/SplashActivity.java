/*
 * Runs the launch screen. It decides from notification extras which screen comes next, subscribes
 * to a push topic, resets the session id and fetches remote config, then waits on a one-second
 * countdown while ads load. The countdown, run by countdownTask on activityHandler, either shows a
 * loaded AdMob interstitial near its end or moves on. A native ad that loads first takes over the
 * screen and restarts the countdown. goToNextScreen is the single exit: it stops the countdown,
 * opens DetailActivity, DiyEditActivity or ResListActivity, and finishes. The flags skipped,
 * adShown and finished keep the two ad paths and the skip button from overlapping.
 */
package com.tallatix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.AhaApplication;
import com.tallatix.ad.ADError;
import com.tallatix.ad.ADNatived;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.LogUtil;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.fan.FanAdModel;
import com.tallatix.ad.model.AdMode;
import com.tallatix.foundation.http.BooleanCallback;
import com.tallatix.foundation.http.HashUtils;
import com.tallatix.foundation.image.ImageManager;
import com.tallatix.model.DiyResModel;
import com.tallatix.model.LocalAdModel;
import com.tallatix.model.ResMode;
import com.tallatix.util.AppState;
import com.tallatix.util.BitmapUtil;
import com.tallatix.util.PrefsHelper;
import com.tallatix.util.StorageDirs;
import com.appsflyer.AppsFlyerLib;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import diy.photo.editor.frame.live.wallpaper.BuildConfig;
import diy.photo.editor.frame.live.wallpaper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SplashActivity extends BaseActivity {
    private BooleanCallback resourceLoader;
    private Runnable countdownTask;

    private Bitmap splashBitmap;

    /**
     * Set only when the extras give resource type 1; goToNextScreen then opens DetailActivity with
     * it.
     */
    private ResMode resMode;
    /**
     * Set only for resource type 4; it is handed to DiyEditActivity through the application
     * object.
     */
    private DiyResModel diyResModel;

    private TextView skipView;
    /**
     * Set when the user taps skip; it stops a native ad or the interstitial from showing
     * afterwards.
     */
    private boolean skipped;
    /**
     * Ticks left. The task decrements it each second and acts when it reaches 1, so starting from
     * 5 that takes four seconds.
     */
    private int countdown = 5;
    /**
     * Set by goToNextScreen; a countdown tick that still runs afterwards only calls finish.
     */
    private boolean finished;

    private LocalAdModel localAdModel = new LocalAdModel();
    private InterstitialAd interstitialAd;

    private boolean initialized = false;
    /**
     * Marks that an ad has taken the screen on either path, so the other ad is not shown as well.
     */
    public boolean adShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String pkgName = bundle.getString("pkgName");
            String resourceType = bundle.getString("resourceType");
            String extraId = bundle.getString("resourceId");
            int resType;
            int id;
            // A missing id or type gives -1 for both, which matches neither branch below. No model
            // is then set, and the app opens the resource list.
            if (TextUtils.isEmpty(extraId) || TextUtils.isEmpty(resourceType)) {
                resType = -1;
                id = -1;
            } else {
                resType = Integer.parseInt(resourceType);
                id = Integer.parseInt(extraId);
            }
            if (resType == 1) {
                this.resMode = new ResMode();
                resMode.resourceId = id;
                resMode.pkgName = pkgName;
                resMode.resourceType = 1;
                resMode.isNotification = 1;
            } else if (resType == 4) {
                diyResModel = new DiyResModel();
                diyResModel.pkgName = pkgName;
                diyResModel.resourceId = id;
                diyResModel.resourceType = resType;
                diyResModel.isNotification = true;
            }
        }
        // Non-release builds join the "test" topic instead of "diy_news"; unsubscribeFcmNews later
        // leaves only the release topic.
        if (!BuildConfig.BUILD_TYPE.equals("release")) {
            subscribeTopic("test");
        } else {
            subscribeTopic("diy_news");
        }
        // Clearing starts on its own thread while the countdown and ad loads continue here.
        initResourcesAsync();

        // init skip view
        initSkipView();

        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Trace from 5: ticks at one, two, three and four seconds give 4, 3, 2 and 1, so
                // the decision below comes about four seconds after the first post.
                countdown--;
                if (finished) {
                    finish();
                    return;
                }
                updateSkipText();
                if (countdown == 1) {
                    // The interstitial shows only if no native ad took the screen, the user has
                    // not skipped and AdMob finished loading it. On that path the countdown is not
                    // reposted, and the ad's close callback calls goToNextScreen.
                    if (!adShown && !skipped && interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        adShown = true;
                    } else {
                        Log.i("splash", "start");
                        goToNextScreen();
                    }
                } else {
                    // Before reaching 1, the task reposts itself for the next second.
                    activityHandler.postDelayed(this, 1000);
                }
            }
        };
        // The first tick is posted before loadAds, so the countdown runs even if both ad loads
        // fail.
        activityHandler.postDelayed(countdownTask, 1000);

        loadAds();

        resetSession();
        fetchRemoteConfig();
    }

    private void loadAds() {
        ADNatived adNatived = new ADNatived(getActivityContext(), ADSlot.SPLASH_NATIVE, 1);
        adNatived.loadNativeAd(new AdListener() {
            @Override
            public void onAdLoaded(List<AppAd> appAdList) {
                // An ad that arrives after a skip or after another ad is ignored.
                if (skipped || adShown) {
                    return;
                }
                AppAd appAd = appAdList.get(0);
                if (appAd == null) return;

                AdMode adMode = appAd.getAdMode();

                // Only a FanAdModel ad is shown; for other ad modes the countdown goes on
                // unchanged.
                if (adMode instanceof FanAdModel) {
                    skipView.setVisibility(View.VISIBLE);
                    // Stops the running countdown so it can restart from 5, which gives the native
                    // ad about four seconds on screen before moving on.
                    activityHandler.removeCallbacks(countdownTask);

                    findViewById(R.id.main_ad_layout).setVisibility(View.VISIBLE);
                    NativeAd nativeAd = ((FanAdModel) adMode).getMetaNatived();
                    NativeAdHolder nativeAdHolder = new NativeAdHolder();
                    nativeAdHolder.bind(SplashActivity.this, nativeAd);

                    countdown = 5;
                    // Setting adShown keeps the interstitial from also showing when this new
                    // countdown reaches 1; goToNextScreen runs instead.
                    adShown = true;
                    activityHandler.postDelayed(countdownTask, 1000);
                }
            }

            @Override
            public void onError(ADError adError) {
                LogUtil.e("splash load native errpr:" + adError.getMessage());
            }

            @Override
            public void onClick(AppAd appAd) {
                appAd.clicked = true;
            }

            @Override
            public void onShown(AppAd appAd) {
                appAd.hasImpl = true;
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("splash", "start");
                // Closing the interstitial is how the interstitial path moves on, because the
                // countdown stopped reposting when the ad was shown.
                goToNextScreen();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load leaves isLoaded false, so the countdown moves on by itself at its
                // last tick.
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

            // Nothing happens on load; the countdown checks isLoaded at its last tick instead.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        interstitialAd.loadAd(builder.build());
    }

    public void resetSession() {
        // Resets the shared sequence counter and stores a new session id under "sid". The id is
        // the MD5 of a random UUID joined with the current time in milliseconds.
        AppState.sequence = 0;
        UUID uuid = UUID.randomUUID();
        String id = uuid.toString();
        String uniqueID = HashUtils.computeMd5(id + System.currentTimeMillis());
        LogUtil.d("----->UUID = " + uuid);
        PrefsHelper.putString(this, "sid", uniqueID);
    }


    private void fetchRemoteConfig() {
        try {
            final long startTime = System.currentTimeMillis();
            // Values fetched within the last hour are served from the cache instead of the
            // network.
            long cacheExpiration = 3600L; // 1 hour in seconds.
            // A listener bound to an Activity is removed when that activity stops, so if the
            // splash screen closes before the fetch completes, these values are not stored this
            // time.
            FirebaseRemoteConfig.getInstance().fetch(cacheExpiration).addOnCompleteListener(SplashActivity.this, new OnCompleteListener() {
                @Override
                public void onComplete(@NonNull Task task) {
                    Log.d("lwp_diy", "read_remote_config_time :" + (System.currentTimeMillis() - startTime));
                    // On a failed fetch nothing is written, so the preferences keep the values
                    // from an earlier run.
                    if (task.isSuccessful()) {
                        try {
                            // Activating makes the fetched values the ones returned by the get
                            // calls below.
                            FirebaseRemoteConfig.getInstance().activateFetched();
                            boolean uploadStatistics = FirebaseRemoteConfig.getInstance().getBoolean("upload_statistics");
                            boolean show_lockscreen = FirebaseRemoteConfig.getInstance().getBoolean("show_lockscreen");
                            boolean show_diy_theme = FirebaseRemoteConfig.getInstance().getBoolean("show_theme");
                            boolean subscribe_news = FirebaseRemoteConfig.getInstance().getBoolean("open_fcm_diy_theme");
                            boolean start_appsflyer = FirebaseRemoteConfig.getInstance().getBoolean("start_appsflyer");
                            int hour = 0;
                            try {
                                // Cast to int. For example, 12 is stored as 12, while 0 or a
                                // negative value is replaced by 6 when stored below.
                                hour = (int) FirebaseRemoteConfig.getInstance().getLong("incentive_effective_time");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only switching a feature off is acted on here; a true value does not
                            // resubscribe or restart tracking.
                            if (!subscribe_news) {
                               unsubscribeFcmNews();
                            }

                            if (!start_appsflyer) {
                                stopAppsFlyer();
                            }

                            Log.i("lwp_diy", "## uploadStatistics=" + uploadStatistics + " show_lockscreen=" + show_lockscreen + " show theme=" + show_diy_theme);
                            Log.i("lwp_diy", "## open_fcm_news = " + subscribe_news + " open_appsflyer =" + start_appsflyer);

                            // Some pref keys differ from the remote keys: open_fcm_diy_theme is
                            // stored as open_fcm_news_theme, and start_appsflyer is not stored at
                            // all.
                            PrefsHelper.putBoolean(SplashActivity.this, "show_theme", show_diy_theme);
                            PrefsHelper.putBoolean(SplashActivity.this, "show_lockscreen", show_lockscreen);
                            PrefsHelper.putBoolean(SplashActivity.this, "uploadStatistics", uploadStatistics);
                            PrefsHelper.putBoolean(SplashActivity.this, "open_fcm_news_theme", subscribe_news);
                            PrefsHelper.putInt(SplashActivity.this, "incentive_effective_time", (hour <= 0) ? 6 : hour);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("lwp_diy", "--------- remote config end------------");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAppsFlyer() {
        try {
            // Passing true stops AppsFlyer tracking for the application context; any error is
            // printed and ignored.
            AppsFlyerLib.getInstance().stopTracking(true, AhaApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unsubscribeFcmNews() {
        if (FirebaseMessaging.getInstance() == null) return;
        // Only release builds leave the topic, since only they joined "diy_news" in onCreate.
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("diy_news");
        }
    }

    private void goToNextScreen() {
        try {
            LogUtil.d("fcm token:" + FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Removes any pending tick so the countdown cannot reach its decision and call this
            // again.
            activityHandler.removeCallbacks(countdownTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Notification targets take priority: resource type 1 opens DetailActivity, type 4 opens
        // DiyEditActivity through the application's diyResModel, and anything else opens the
        // resource list.
        if (resMode != null) {
            openActivityWithParam(DetailActivity.class, resMode);
        } else if (diyResModel != null) {
            AhaApplication.getInstance().diyResModel = diyResModel;
            openActivity(DiyEditActivity.class);
        } else {
            Log.i("SplashActivity", "没有数据");
            openActivity(ResListActivity.class);
        }
        // A native ad that arrives later reposts the countdown, which then only finishes.
        finished = true;
        finish();
    }

    protected void initSkipView() {
        skipView = (TextView) findViewById(R.id.splash_tv_time);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping moves on at once, and setting the flag makes any ad that loads
                // afterwards be ignored.
                skipped = true;
                goToNextScreen();
            }
        });
        updateSkipText();
    }

    private void updateSkipText() {
        // The skip label is the same fixed string on every tick; the countdown value is not shown
        // in it.
        String text = getString(R.string.splash_skip);
        skipView.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BitmapUtil.recycle(splashBitmap);
        if (resourceLoader != null) {
            // Reports true to a pending loader and clears the field, so the loader is answered at
            // most once from here.
            resourceLoader.onResult(true);
            resourceLoader = null;
        }
    }

    private void initResourcesAsync() {
        // Clearing the temp directory is file work, so it runs on a plain background thread
        // instead of holding up the launch screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StorageDirs.clearHeartTempDir(SplashActivity.this);
            }
        }).start();
    }

    private void subscribeTopic(String topic) {
        if (FirebaseMessaging.getInstance() == null) return;

        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * A non-static inner class whose constructor uses the activity's findViewById. It can only be
     * built after activity_splash is set, and it holds a reference to the activity.
     */
    public class NativeAdHolder {
        private MediaView mediaView;
        private Button callToActionButton;
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;
        private LinearLayout choicesContainer;

        public NativeAdHolder() {
            mediaView = (MediaView) findViewById(R.id.native_ad_media);
            callToActionButton = (Button) findViewById(R.id.native_ad_call_to_action);
            iconView = (ImageView) findViewById(R.id.iv_icon);
            titleView = (TextView) findViewById(R.id.tv_title);
            descView = (TextView) findViewById(R.id.tv_des);
            choicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        }

        /**
         * Fills the ad views from the NativeAd and loads the icon from its URL through
         * ImageManager.
         */
        public void bind(Context context, NativeAd nativeAd) {

            titleView.setText(nativeAd.getAdTitle());

            ImageManager.getInstance().display(nativeAd.getAdIcon().getUrl(), iconView);

            callToActionButton.setText(nativeAd.getAdCallToAction());

            mediaView.setNativeAd(nativeAd);

            descView.setText(nativeAd.getAdSubtitle());

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mediaView);
            clickableViews.add(callToActionButton);

            // Only the media view and the call-to-action button respond to clicks; the title, icon
            // and description do not.
            nativeAd.registerViewForInteraction(callToActionButton, clickableViews);

            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            // Clears the container before adding the AdChoices icon, so binding again leaves a
            // single icon.
            choicesContainer.removeAllViews();
            choicesContainer.addView(adChoicesView, 0);
        }
    }

}
