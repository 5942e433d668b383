/*
 * Requests ads for one slot. A request first checks the slot's cached list in AdCacheManager; a
 * fresh entry answers the listener at once. Otherwise it makes sure the config is loaded, fetching
 * it through ADSDK.initConfig when it is missing, and then asks the ad networks. Every network
 * callback is an ADCallBack tagged with its AdType. The static checkCache lets other code read a
 * fresh cached AdMode for any slot without making a request.
 */
package com.tallatix.ad;

import android.text.format.DateUtils;

import com.tallatix.ad.admob.AdmobRequest;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.enums.BannerSize;
import com.tallatix.ad.fan.FanAdRequest;
import com.tallatix.ad.logic.AdCacheManager;
import com.tallatix.ad.logic.BaseAdLoader;
import com.tallatix.ad.model.AdMode;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Loads the ads of one slot: native ads from Audience Network, banners and interstitials from
 * Audience Network and AdMob. It also answers from the ads cached for a slot.
 * 请求原生广告、Banner广告和插屏广告
 */

public class AdLoader extends BaseAdLoader {

    public AdLoader(ADSlot adSlot, int count, AdListener listener) {
        super(adSlot, count, listener);
    }

    @Override
    protected void requestNativeAd() {

        // A fresh cached ad is delivered instead of making a new request.
        if(checkCache())
            return;

        // With no config loaded yet, the request is made from the success callback of initConfig
        // instead.
        if (AdCacheManager.hasConfig())
            doRequestNativeAd();
        else {
            // A config error makes no request.
            ADSDK.initConfig(new ADSDK.ConfigListener() {
                public void onSuccess(ADConfig bean) {
                    // 广告配置成功后去请求广告
                    doRequestNativeAd();
                }

                public void onError() {

                }
            });
        }

    }

    private void doRequestNativeAd() {
        try {
            // Each call creates a new thread pool. Only FAN is asked for native ads.
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // 请求FAN的广告

                    new FanAdRequest(mAdSlot, mAdCount).requestNativeAd(new ADCallBack(AdType.FAN));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike native and banner ads, interstitials skip the cache check and are always requested.
     */
    @Override
    protected void requestInterstitialAd() {
        // Uses the same config-first route as native ads.
        if (AdCacheManager.hasConfig())
            doRequestInterstitialAd();
        else {
            ADSDK.initConfig(new ADSDK.ConfigListener() {
                public void onSuccess(ADConfig bean) {
                    // 广告配置成功后去请求广告
                    doRequestInterstitialAd();

                }

                public void onError() {

                }
            });
        }
    }

    /**
     * bannerSize is final so the anonymous listener below can capture it.
     */
    @Override
    protected void requestBannerAd(final BannerSize bannerSize) {

        // A cache hit answers before any config lookup or request.
        if(checkCache())
            return;

        // Both FAN and AdMob are requested, and each callback carries its AdType so their results
        // can be told apart.
        if (AdCacheManager.hasConfig()) {
            // 请求FAN的广告
            new FanAdRequest(mAdSlot, mAdCount).requestBannerAd(bannerSize, new ADCallBack(AdType.FAN));
            // 请求admob广告
            new AdmobRequest(mAdSlot, mAdCount).requestBannerAd(bannerSize, new ADCallBack(AdType.ADMOB));



        } else {
            // After the config arrives, it makes the same pair of requests as the branch above.
            ADSDK.initConfig(new ADSDK.ConfigListener() {
                @Override
                public void onSuccess(ADConfig config) {
                    // 广告配置成功后去请求广告

                    // 请求FAN的广告
                    new FanAdRequest(mAdSlot, mAdCount).requestBannerAd(bannerSize, new ADCallBack(AdType.FAN));
                    // 请求admob的广告
                    new AdmobRequest(mAdSlot, mAdCount).requestBannerAd(bannerSize, new ADCallBack(AdType.ADMOB));

                }

                @Override
                public void onError() {

                }
            });
        }

    }

    /**
     * Same scan as checkCache(), but for any slot and without notifying a listener. It returns the
     * AdMode of the first fresh ad, or null. The try lets a failing entry be skipped while the
     * scan goes on.
     */
    public static  AdMode checkCache(ADSlot adSlot){
        // Returns null when the slot has no entry or its list is null.
        if (AdCacheManager.resultAds.containsKey(adSlot) && AdCacheManager.resultAds.get(adSlot) != null) {
            List<AppAd> ads = AdCacheManager.resultAds.get(adSlot);
            if(ads != null ){
                long nowtime = System.currentTimeMillis();


                for (Iterator<AppAd> it = ads.iterator(); it.hasNext(); ) {
                    AppAd ad = it.next();

                    // A null entry makes ad.createTime throw inside this try, so the entry is
                    // skipped and the scan moves on.
                    try {
                        if (ad != null && ad.hasImpl) {
                            it.remove();
                            continue;
                        }
                        // Example: an ad created 30 minutes ago is 1,800,000 ms old, under
                        // 3,600,000, and is returned; at 61 minutes it is skipped but left in the
                        // list.
                        if ((Math.abs( nowtime-ad.createTime)  < DateUtils.HOUR_IN_MILLIS)) {
                            LogUtil.e("ad slot " + adSlot.value + ",pid="+ad.pid+" has cache return ...");
                            return  ad.getAdMode();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }

            }
        }

        return null;
    }

    /**
     * Returns true only when an ad younger than one hour (DateUtils.HOUR_IN_MILLIS) is found. Ads
     * already shown (hasImpl) are removed from the shared cache list along the way, through the
     * iterator so the loop does not throw ConcurrentModificationException. On a hit, the listener
     * gets the whole list, including later entries that were not checked, and MSG_TIME_OUT is
     * removed from mHandler. Because of Math.abs, an ad stamped in the future also counts as fresh.
     */
    private boolean checkCache() {
        if (AdCacheManager.resultAds.containsKey(mAdSlot) && AdCacheManager.resultAds.get(mAdSlot) != null) {
            List<AppAd> ads = AdCacheManager.resultAds.get(mAdSlot);
            // Without a listener it returns false, and the caller goes on to request new ads.
            if(ads != null && mAdListener != null){
                long nowtime = System.currentTimeMillis();


                for (Iterator<AppAd> it = ads.iterator(); it.hasNext(); ) {
                    AppAd ad = it.next();

                    if (ad != null && ad.hasImpl) {
                        it.remove();
                        continue;
                    }
                    // Stale ads are skipped but stay in the list.
                    if ((Math.abs( nowtime-ad.createTime)  < DateUtils.HOUR_IN_MILLIS)) {
                        LogUtil.e("ad slot " + mAdSlot.value + ",pid="+ad.pid+" has cache return ...");
                        // Delivers the list with the shown ads already removed.
                        mAdListener.onAdLoaded(ads);
                        // Clears the timeout message that mHandler may still hold, so it is not
                        // handled after this answer.
                        mHandler.removeMessages(MSG_TIME_OUT);
                        return true;
                    }

                }

            }
        }

        return false;
    }

    /**
     * Both networks are asked for interstitials, and each callback carries its own AdType.
     */
    private void doRequestInterstitialAd() {
        // 请求FAN的广告
        new FanAdRequest(mAdSlot, mAdCount).requestInterstitialAd(new ADCallBack(AdType.FAN));
        // 请求admob广告
        new AdmobRequest(mAdSlot, mAdCount).requestInterstitialAd(new ADCallBack(AdType.ADMOB));

    }


}
