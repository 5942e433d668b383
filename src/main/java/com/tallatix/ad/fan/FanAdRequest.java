/*
 * Loads Facebook Audience Network native, interstitial and banner ads for one slot. Each result is
 * wrapped as a FanAdModel and a converted AppAd and stored in the inherited adCache before the
 * loader callback is called. Native loading blocks the calling thread. It prepares a Looper if
 * there is none, starts one NativeAdsManager request per comma-separated placement ID, and waits
 * on a CountDownLatch that each request's listener counts down. Interstitial and banner requests
 * return at once and report later from SDK callbacks. Their errors go through convertError, while
 * native failures are reported only as LOAD_NO_FILL.
 */
package com.tallatix.ad.fan;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tallatix.ad.ADError;
import com.tallatix.ad.ADSDK;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.enums.ADFormat;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.enums.BannerSize;
import com.tallatix.ad.logic.BaseAdLoader;
import com.tallatix.ad.request.AdRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FanAdRequest extends AdRequest {
    /**
     * adCount becomes mAdCount. Each native request asks for that many ads, and interstitial
     * loading needs it to be above zero.
     */
    public FanAdRequest(ADSlot adSlot, int adCount) {
        super(adSlot, adCount);
    }

    @Override
    protected void realRequestNativeAd(final BaseAdLoader.ADCallBack finalCallBack) {
        try {
            // A thread without a Looper gets one here, and the method quits it again before
            // returning.
            if (null == Looper.myLooper()) {
                Looper.prepare();
            }
            Application application = ADSDK.getContext();
            String fanPlacementID = getRealPid(application);
            // With a count of zero or an empty ID no request is made and finalCallBack is never
            // called.
            if (mAdCount > 0 && !TextUtils.isEmpty(fanPlacementID)) {
                // One list is shared by every request, so ads from all IDs end up together in it.
                final List<AppAd> yodaAdList = new ArrayList<>();
                // The ID may be a comma-separated list. "a,b" makes two requests, each asking for
                // mAdCount ads, so up to twice that many ads can come back.
                String pids[] = fanPlacementID.split(",");
                CountDownLatch countDownLatch = null;
                if (pids == null || pids.length <= 1) {//无pid或者不是多个aid
                    countDownLatch = new CountDownLatch(1);
                    doRequest(application, fanPlacementID, yodaAdList, countDownLatch);
                } else {//多个aid
                    // The latch count equals the number of IDs, so with "a,b,c" await returns only
                    // after three countDowns, one per request.
                    countDownLatch = new CountDownLatch(pids.length);
                    for (int i = 0; i < pids.length; i++) {
                        doRequest(application, pids[i], yodaAdList, countDownLatch);
                    }
                }

                try {
                    // If the thread is interrupted, the trace is printed and the method goes on
                    // with whatever ads were already collected.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Without an adCache the call fails even if ads arrived.
                if (null == adCache) {
                    if (null != finalCallBack) {
                        finalCallBack.onFailure(ADError.LOAD_NO_FILL);
                    }
                    return;
                }
                // The cache's AppAd list is replaced with this round's list.
                adCache.yodaAdList = yodaAdList;
                if (null != finalCallBack) {
                    // An ad from any single ID counts as success; only a fully empty list gives
                    // LOAD_NO_FILL.
                    if (yodaAdList.isEmpty()) {
                        finalCallBack.onFailure(ADError.LOAD_NO_FILL);
                    } else {
                        finalCallBack.onSuccess(adCache);
                    }
                }
            }
            // Every reply is in by now, so the Looper is quit first and loop() returns at once
            // instead of keeping the thread for good.
            Looper.myLooper().quit();
            Looper.loop();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one asynchronous native request for a single placement ID, asking for mAdCount ads.
     * The listener counts the latch down on an SDK error, when the result is empty, when adCache
     * is null, or after the models are stored.
     */
    private void doRequest(Application application, final String fanPlacementID, final List<AppAd> yodaAdList,
                          final CountDownLatch countDownLatch) {
        final NativeAdsManager nativeAdsManager = new NativeAdsManager(application, fanPlacementID, mAdCount);
        Log.d("FanNativeAd", "--------LoadAd-------pid=" + fanPlacementID + ":::::number=" + mAdCount);
        // All media is loaded into the cache together with the ads.
        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                try {
                    Log.d(getClass().getName(), "------onAdsLoaded-------");
                    if (nativeAdsManager.isLoaded()) {
                        // Takes exactly as many ads as the manager reports as unique, drawing each
                        // one with nextNativeAd.
                        int adCount = nativeAdsManager.getUniqueNativeAdCount();
                        List<NativeAd> nativeAdList = new ArrayList<>();
                        for (int i = 0; i < adCount; i++) {
                            nativeAdList.add(nativeAdsManager.nextNativeAd());
                        }
                        if (nativeAdList.isEmpty()) {
                            countDownLatch.countDown();
                            return;
                        }
                        // Raw list of FanAdModel objects that is appended to adCache.adModes.
                        List adModels = new ArrayList<>();
                        for (NativeAd nativead : nativeAdList) {
                            FanAdModel fanadmodel = new FanAdModel();
                            fanadmodel.setMetaNatived(nativead);
                            adModels.add(fanadmodel);
                            // When convert returns null the model is still stored but no AppAd is
                            // added, so adModes can hold more entries than yodaAdList.
                            final AppAd yodaad = fanadmodel.convert();
                            if (yodaad != null) {
                                // The AppAd records the single ID it came from, so an ad from "b"
                                // in "a,b" gets pid "b".
                                yodaad.pid = fanPlacementID;
                                yodaad.setAdSource(getAdType());
                                yodaad.setAdMode(fanadmodel);
                                yodaAdList.add(yodaad);
                            }
                        }
                        // With no cache the AppAds stay in the shared list but the models are not
                        // kept, and the waiting thread then reports failure.
                        if (adCache == null) {
                            countDownLatch.countDown();
                            return;
                        }
                        adCache.adType = getAdType();
                        // adModes is created on first use and then appended to, so models from
                        // several IDs build up in it.
                        if (adCache.adModes == null) {
                            adCache.adModes = new ArrayList<>();
                        }
                        adCache.adModes.addAll(adModels);
                        countDownLatch.countDown();
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdError(AdError adError) {
                Log.d("FanNativeAd", "------onAdError-------" + adError.getErrorMessage());
                // Counting down on error keeps await from waiting forever on a failed ID.
                countDownLatch.countDown();
            }
        });
    }

    @Override
    protected AdType getAdType() {
        return AdType.FAN;
    }

    /**
     * Known SDK codes map to shared errors, and the server, internal and cache errors (2000 to
     * 2002) are also treated as no fill. Any other code is wrapped in an ADError with code 3008
     * and the text "code:message", for example "7000:some message".
     */
    private ADError convertError(AdError adError) {
        ADError error;
        switch (adError.getErrorCode()) {
            case AdError.NETWORK_ERROR_CODE:
                error = ADError.NETWORK_ERROR;
                break;
            case AdError.NO_FILL_ERROR_CODE:
                error = ADError.LOAD_NO_FILL;
                break;
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                error = ADError.LOAD_TOO_FREQUENTLY;
                break;
            case AdError.SERVER_ERROR_CODE:
            case AdError.INTERNAL_ERROR_CODE:
            case AdError.CACHE_ERROR_CODE:
                error = ADError.LOAD_NO_FILL;
                break;
            default:
                error = new ADError(3008, adError.getErrorCode() + ":" + adError.getErrorMessage());
                break;
        }
        return error;
    }

    @Override
    public void realRequestInterstitialAd(final BaseAdLoader.ADCallBack finalCallBack) {
        // One interstitial is requested per call; mAdCount only has to be above zero.
        Application application = ADSDK.getContext();
        final String pid = getRealPid(application);
        // A count of zero or an empty ID returns without calling the callback.
        if (mAdCount <= 0 || TextUtils.isEmpty(pid)) {
            return;
        }

        // The listener is attached before loadAd is called, so the load result is always delivered
        // to it.
        final InterstitialAd interstitialAd = new InterstitialAd(application, pid);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (null != finalCallBack) {
                    // Maps the SDK error through convertError; for example, NO_FILL_ERROR_CODE
                    // becomes LOAD_NO_FILL.
                    finalCallBack.onFailure(convertError(adError));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // When there is no callback, the loaded ad is not stored anywhere.
                if (null != finalCallBack) {
                    FanAdModel adMode = new FanAdModel();
                    adMode.setInterstitialAd(interstitialAd);
                    adMode.setAdFormat(ADFormat.INTERTITIAL);
                    List adModels = new ArrayList<>();
                    adModels.add(adMode);
                    if (adCache == null) {
                        if (null != finalCallBack) {
                            finalCallBack.onFailure(ADError.LOAD_NO_FILL);
                        }
                        return;
                    }

                    List<AppAd> yodaad = new ArrayList<>();
                    // The converted AppAd is tagged with the FAN source and its model before it
                    // goes into the list.
                    final AppAd appAd = adMode.convert();
                    if (appAd != null) {
                        appAd.setAdSource(getAdType());
                        appAd.setAdMode(adMode);
                        yodaad.add(appAd);
                    }
                    adCache.adType = getAdType();
                    // Unlike the native path, this replaces adModes and the AppAd list instead of
                    // appending to them.
                    adCache.adModes = adModels;
                    adCache.yodaAdList = yodaad;
                    if (null != finalCallBack) {
                        finalCallBack.onSuccess(adCache);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void realRequestBannerAd(BannerSize bannerSize, final BaseAdLoader.ADCallBack finalCallBack) {
        AdSize adSize;
        // Only the height selects the size. A 50 high request maps to BANNER_HEIGHT_50 and a 250
        // high request to RECTANGLE_HEIGHT_250. Any other height, such as 90, returns without
        // calling the callback.
        if (bannerSize.getHeight() == AdSize.BANNER_HEIGHT_50.getHeight()) {
            adSize = AdSize.BANNER_HEIGHT_50;
        } else if (bannerSize.getHeight() == AdSize.RECTANGLE_HEIGHT_250.getHeight()) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        } else {
            return;
        }

        // The view is built with the slot's resolved placement ID and the chosen size.
        final AdView adView = new AdView(ADSDK.getContext(), getRealPid(ADSDK.getContext()), adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Admob", "------onAdError-------" + adError.getErrorCode());
                if (null != finalCallBack) {
                    // Banner errors are mapped through convertError, the same way as for
                    // interstitials.
                    finalCallBack.onFailure(convertError(adError));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (null != finalCallBack) {
                    FanAdModel adMode = new FanAdModel();
                    adMode.setAdFormat(ADFormat.BANNER);
                    adMode.setBannerView(adView);

                    List adModels = new ArrayList<>();
                    adModels.add(adMode);
                    // Without an adCache the loaded banner is reported as LOAD_NO_FILL.
                    if (adCache == null) {
                        if (null != finalCallBack) {
                            finalCallBack.onFailure(ADError.LOAD_NO_FILL);
                        }
                        return;
                    }

                    List<AppAd> yodaad = new ArrayList<>();
                    final AppAd appAd = adMode.convert();
                    if (appAd != null) {
                        yodaad.add(appAd);
                    }
                    // The cache's models and AppAds are replaced with this single banner.
                    adCache.adType = getAdType();
                    adCache.adModes = adModels;
                    adCache.yodaAdList = yodaad;
                    if (null != finalCallBack) {
                        finalCallBack.onSuccess(adCache);
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The load starts after the listener is set, and the result arrives later in onAdLoaded or
        // onError.
        adView.loadAd();
    }

}
