/*
 * Carries one loaded AdMob ad, either an interstitial or a banner view, plus the format tag the
 * loader sets, and always reports AdMob as its source. convert wraps the model in a new AppAd that
 * points back to it. getAdRegister builds an AdmobAdRegister around this same model, so showing
 * through either path reaches the same InterstitialAd.
 */
package com.tallatix.ad.admob;

import android.content.Context;
import android.view.View;

import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.enums.ADFormat;
import com.tallatix.ad.enums.AdType;
import com.tallatix.ad.model.AdMode;
import com.tallatix.ad.model.AdRegister;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobModel implements AdMode{

    private ADFormat adFormat;

    private InterstitialAd interstitialAd;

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
        return AdType.ADMOB;
    }

    @Override
    public AppAd convert() {
        AppAd mAppAd = new AppAd();
        mAppAd.setAdSource(AdType.ADMOB);
        mAppAd.setAdMode(this);
        return mAppAd;
    }

    @Override
    public AdRegister getAdRegister(Context context, AdListener adListener) {
        return new AdmobAdRegister(context,this,adListener);
    }

    /**
     * Shows the ad only once an InterstitialAd has been set and reports loaded; otherwise the call
     * does nothing.
     */
    @Override
    public void showInterstitialAd() {
        if(interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }
    }

    @Override
    public void destroyInterstitialAd() {
    }
    //====================Admob

    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    //------------banner--------------------
    private View bannerView;

    @Override
    public void setBannerView(View bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    /**
     * AdMob ads here carry no ad-choices view, so callers receive null.
     */
    @Override
    public View getAdChoiceView(Context context, AppAd appAd) {
        return null;
    }
}
