/*
 * Shows an interstitial by handing the call to the AppAd's network model.
 */
package com.tallatix.ad;

/**
 * 插屏广告
 */
public class InterstitialAd {

    public void show(AppAd appAd) {
        appAd.getAdMode().showInterstitialAd();
    }
}
