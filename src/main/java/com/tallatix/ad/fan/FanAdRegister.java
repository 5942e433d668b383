/*
 * Binds a loaded Facebook Audience Network native ad to app views so its clicks and impressions
 * reach the shared AdListener, and shows a loaded interstitial. Each method takes the SDK object
 * out of mAdMode, which must be a FanAdModel, and returns quietly when the view, the model or the
 * SDK object is missing. A click sets the AppAd's clicked flag before listeners are told.
 */
package com.tallatix.ad.fan;

import android.content.Context;
import android.view.View;

import com.tallatix.ad.ADError;
import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.model.AdRegister;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

import java.util.List;

public class FanAdRegister extends AdRegister {
    public FanAdRegister(Context context, FanAdModel adMode, AdListener adListener) {
        super(context, adMode, adListener);
    }

    //注册View，以便监听View上的action
    @Override
    public void registerViewForInteraction(final AppAd yodaAd, View view) {
        // Nothing is registered for a null view, so no click or impression will be reported for
        // it.
        if (null == view) {
            return;
        }
        if (null == mAdMode || !(mAdMode instanceof FanAdModel)) {
            return;
        }
        NativeAd nativeAd = ((FanAdModel) mAdMode).getMetaNatived();
        if (null == nativeAd) {
            return;
        }
        // The view is registered first, and then the listener is set on the same NativeAd to
        // forward its events.
        nativeAd.registerViewForInteraction(view);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Any SDK error, whatever its code, is reported as LOAD_NO_FILL.
                if (null != mAdListener) {
                    mAdListener.onError(ADError.LOAD_NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // The flag is set before onClick, so the listener already sees the ad as clicked.
                yodaAd.clicked = true;
                if (null != mAdListener) {
                    mAdListener.onClick(yodaAd);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The SDK's impression log is forwarded as onShown for the same AppAd.
                if (null != mAdListener) {
                    mAdListener.onShown(yodaAd);
                }
            }
        });
    }


    @Override
    public void registerViewForInteraction(final AppAd yodaAd, List<View> viewList) {
        // A null or empty list ends here, because the first element is needed as the ad view.
        if (null == viewList || viewList.isEmpty()) {
            return;
        }
        if (null == mAdMode || !(mAdMode instanceof FanAdModel)) {
            return;
        }

        NativeAd nativeAd = ((FanAdModel) mAdMode).getMetaNatived();
        if (null == nativeAd) {
            return;
        }

        // The first view is passed as the ad view and the whole list, including that first view,
        // as the clickable views.
        nativeAd.registerViewForInteraction(viewList.get(0), viewList);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (null != mAdListener) {
                    mAdListener.onError(ADError.LOAD_NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                yodaAd.clicked = true;
                if (null != mAdListener) {
                    mAdListener.onClick(yodaAd);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (null != mAdListener) {
                    mAdListener.onShown(yodaAd);
                }
            }
        });
    }

    @Override
    public void showInterstitialAd(AppAd ad) {
        // Only a FanAdModel can carry the Facebook interstitial, so any other model shows nothing.
        if (null == mAdMode || !(mAdMode instanceof FanAdModel)) {
            return;
        }

        InterstitialAd interstitialAd = ((FanAdModel) mAdMode).getInterstitialAd();
        if (null == interstitialAd) {
            return;
        }

        // Shows the interstitial loaded earlier by FanAdRequest.realRequestInterstitialAd.
        interstitialAd.show();
    }

}
