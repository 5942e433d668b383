// Stand-in for Facebook Audience Network (com.facebook.ads): InterstitialAd. No ad network is
// reachable, so every load answers "no fill" (onError with code 1001), posted to the main looper
// after loadAd returns; nothing is ever loaded, so show() has nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, AdError.noFill());
                }
            }
        });
    }

    /**
     * Does nothing here; the SDK's show() puts a loaded interstitial on screen.
     */
    public void show() {
    }
}
