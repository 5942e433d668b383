/*
 * Holds whichever Audience Network object was loaded (native ad, interstitial or banner view) in
 * its own field, behind the common model interface. The format is only what the caller set with
 * setAdFormat; nothing here derives it from which field is filled. convert wraps the model in an
 * AppAd, and getAdRegister hands it to a FanAdRegister for view registration.
 */
package com.tallatix.ad.fan;

import android.content.Context;
import android.view.View;

import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.enums.ADFormat;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.model.AdMode;
import com.tallatix.ad.model.AdRegister;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;

/**
 * An ad loaded from Facebook Audience Network: a native ad, an interstitial or a banner view.
 */
public class FanAdModel implements AdMode {

    private ADFormat adFormat;

    private NativeAd metaNatived;

    private InterstitialAd interstitialAd;

    private View bannerView;

    @Override
    public ADFormat getAdFormat() {
        return adFormat;
    }

    @Override
    public void setAdFormat(ADFormat adFormat) {
        this.adFormat = adFormat;
    }

    @Override
    public AdType getAdSource() {
        // Fixed to FAN, matching the source that convert writes into each AppAd.
        return AdType.FAN;
    }

    @Override
    public AppAd convert() {
        // Each call builds a separate AppAd, so two calls give two wrappers that share this one
        // model.
        AppAd appAd = new AppAd();
        appAd.setAdSource(AdType.FAN);
        appAd.setAdMode(this);
        return appAd;
    }

    @Override
    public AdRegister getAdRegister(Context context, AdListener adListener) {
        return new FanAdRegister(context, this, adListener);
    }

    @Override
    public void showInterstitialAd() {
        // Does nothing when no interstitial has been set, as with a native or banner model.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroyInterstitialAd() {
    }

    @Override
    public void setBannerView(View bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public View getAdChoiceView(Context context, AppAd appAd) {
        // A model with no native ad has no ad-choices mark, so it gets null. Otherwise each call
        // builds a new view, and the AppAd argument is not read.
        if (metaNatived == null) {
            return null;
        }
        return new AdChoicesView(context, metaNatived, true);
    }

    //====================native
    public void setMetaNatived(NativeAd metaNatived) {
        this.metaNatived = metaNatived;
    }

    public NativeAd getMetaNatived() {
        return metaNatived;
    }

    //====================interstitial
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }
}
