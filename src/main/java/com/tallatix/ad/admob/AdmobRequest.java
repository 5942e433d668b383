/*
 * Loads AdMob interstitials and banners for the shared request flow, using the application context
 * from ADSDK and the unit id from getRealPid. When a load succeeds, the AdMob listener wraps the
 * ad in a new AdmobModel, writes it and its AppAd conversion into the inherited adCache, and
 * passes adCache to the callback. A failed load is reported as LOAD_NO_FILL. The native request
 * method is empty.
 */
package com.tallatix.ad.admob;

import android.app.Application;
import android.util.Log;

import com.tallatix.ad.ADError;
import com.tallatix.ad.ADSDK;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.enums.ADFormat;
import com.tallatix.ad.enums.ADSlot;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.enums.BannerSize;
import com.tallatix.ad.logic.BaseAdLoader;
import com.tallatix.ad.model.AdMode;
import com.tallatix.ad.request.AdRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class AdmobRequest extends AdRequest {

    public AdmobRequest(ADSlot adslot,int adCount) {
        super(adslot,adCount);
    }

    @Override
    protected AdType getAdType() {
        return AdType.ADMOB;
    }

    @Override
    protected void realRequestNativeAd(BaseAdLoader.ADCallBack finalCallBack) {

    }

    /**
     * A fresh InterstitialAd is created for each request. The AdmobModel built on load holds it,
     * so it can be shown later through the model or through its register.
     */
    @Override
    protected void realRequestInterstitialAd(final BaseAdLoader.ADCallBack finalCallBack) {

        final Application context = ADSDK.getContext();
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getRealPid(context));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // With no callback, the loaded ad is dropped and adCache is left unchanged.
                if(finalCallBack != null) {
                    AdmobModel admobModel = new AdmobModel();
                    admobModel.setAdFormat(ADFormat.INTERTITIAL);
                    admobModel.setInterstitialAd(interstitialAd);
                    List<AdMode> list = new ArrayList<>();
                    list.add(admobModel);
                    // adCache is inherited state. When it is null there is nowhere to put the
                    // result, so even a successful load is reported as LOAD_NO_FILL.
                    if (adCache == null) {
                        if (finalCallBack != null)
                            finalCallBack.onFailure(ADError.LOAD_NO_FILL);
                        return;
                    }
                    List<AppAd> yodaAdList = new ArrayList<>();
                    AppAd appAd = admobModel.convert();
                    if (appAd != null) {
                        yodaAdList.add(appAd);
                    }
                    // These fields are replaced rather than appended to, so after success adCache
                    // describes only this one ad.
                    adCache.adType = getAdType();
                    adCache.adModes = list;
                    adCache.yodaAdList = yodaAdList;
                    if (finalCallBack != null) {
                        finalCallBack.onSuccess(adCache);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The AdMob error code goes only to the debug log under the tag Admob; it is not
                // passed on to finalCallBack.
                Log.d("Admob","------onAdError-------"+errorCode);
                if(finalCallBack != null){
                    finalCallBack.onFailure(ADError.LOAD_NO_FILL);
                }
            }

        });
    }

    @Override
    protected void realRequestBannerAd(BannerSize size, final BaseAdLoader.ADCallBack finalCallBack) {
        Application context = ADSDK.getContext();
        final AdView adView = new AdView(context);
        // Sizes are matched exactly on width and height against AdMob's constants. 300x250 gets
        // MEDIUM_RECTANGLE, and 320x50 is served as a SMART_BANNER, which spans the screen width.
        if(size.getWidth() == AdSize.MEDIUM_RECTANGLE.getWidth() && size.getHeight() == AdSize.MEDIUM_RECTANGLE.getHeight()){
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        }else if(size.getWidth() == AdSize.BANNER.getWidth() && size.getHeight() == AdSize.BANNER.getHeight()){
            adView.setAdSize(AdSize.SMART_BANNER);
        }else{
            // Any other size, such as 728x90, returns here without setting a listener or calling
            // finalCallBack, so the caller gets neither success nor failure.
            return;
        }

        adView.setAdUnitId(getRealPid(ADSDK.getContext()));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(finalCallBack != null) {
                    // The loaded AdView itself becomes the model's banner view, which the caller
                    // can place in a layout through getBannerView.
                    AdmobModel admobModel = new AdmobModel();
                    admobModel.setBannerView(adView);
                    admobModel.setAdFormat(ADFormat.BANNER);
                    List<AdMode> list = new ArrayList<>();
                    list.add(admobModel);
                    if (adCache == null) {
                        if (finalCallBack != null)
                            finalCallBack.onFailure(ADError.LOAD_NO_FILL);
                        return;
                    }
                    List<AppAd> yodaAdList = new ArrayList<>();
                    AppAd appAd = admobModel.convert();
                    if (appAd != null) {
                        yodaAdList.add(appAd);
                    }
                    adCache.adType = getAdType();
                    adCache.adModes = list;
                    adCache.yodaAdList = yodaAdList;
                    if (finalCallBack != null) {
                        finalCallBack.onSuccess(adCache);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("Admob","------onAdError-------"+errorCode);
                if(finalCallBack != null){
                    finalCallBack.onFailure(ADError.LOAD_NO_FILL);
                }
            }

        });
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

}
