/*
 * Adapts the shared register interface to AdMob. The two view-registration overrides do nothing,
 * and showing an interstitial reaches the InterstitialAd held by the AdmobModel given as the mode.
 */
package com.tallatix.ad.admob;

import android.content.Context;
import android.view.View;

import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;
import com.tallatix.ad.model.AdMode;
import com.tallatix.ad.model.AdRegister;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class AdmobAdRegister extends AdRegister{

    public AdmobAdRegister(Context context, AdMode adMode, AdListener listener) {
        super(context, adMode, listener);
    }

    @Override
    public void registerViewForInteraction(AppAd appAd, List<View> clickViews) {

    }

    @Override
    public void registerViewForInteraction(AppAd appAd, View view){

    }

    @Override
    public void showInterstitialAd(AppAd appAd){
        // A mode other than an AdmobModel, or an ad that has not finished loading, makes this call
        // do nothing. The appAd argument is never read.
        if(mAdMode != null && mAdMode instanceof AdmobModel){
            InterstitialAd ad = ((AdmobModel) mAdMode).getInterstitialAd();
            if(ad != null && ad.isLoaded()){
                ad.show();
            }
        }
    }
}
