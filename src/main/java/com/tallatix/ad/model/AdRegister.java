/*
 * Base for a network's view registrar. The constructor keeps the model and listener for subclasses
 * and does not store the context. Subclasses attach a list of click views or a single view, or
 * show the interstitial.
 */
package com.tallatix.ad.model;

import android.content.Context;
import android.view.View;

import com.tallatix.ad.AdListener;
import com.tallatix.ad.AppAd;

import java.util.List;

/**
 * Hands the views of a shown ad to its network, which then reports clicks and impressions to the
 * listener.
 */
public abstract class AdRegister {

    protected AdMode mAdMode;

    protected AdListener mAdListener;

    public AdRegister(Context context, AdMode adMode, AdListener adListener) {
        mAdMode = adMode;
        mAdListener = adListener;
    }

    public abstract void registerViewForInteraction(AppAd appAd, List<View> clickViews);

    public abstract void registerViewForInteraction(AppAd appAd, View view);

    public abstract void showInterstitialAd(AppAd appAd);
}
