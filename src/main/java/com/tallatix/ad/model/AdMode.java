/*
 * The common face of a network's loaded ad. Callers read its format and source, turn it into an
 * AppAd with convert, and get an AdRegister to attach views. They also reach its interstitial,
 * banner view and ad-choices mark without knowing the network.
 */
package com.tallatix.ad.model;

import android.content.Context;
import android.view.View;

import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.enums.ADFormat;
import com.tallatix.ad.enums.AdType;

/**
 * A loaded ad of one network: native, banner or interstitial.
 */
public interface AdMode {

    ADFormat getAdFormat();

    void setAdFormat(ADFormat adFormat);

    AdType getAdSource();

    /**
     * A new AppAd pointing back at this model.
     */
    AppAd convert();

    AdRegister getAdRegister(Context context, AdListener adListener);

    void showInterstitialAd();

    void destroyInterstitialAd();

    void setBannerView(View bannerView);

    View getBannerView();

    /**
     * The network's ad-choices mark for the ad, or null when it has none.
     */
    View getAdChoiceView(Context context, AppAd appAd);
}
