// Stand-in for Facebook Audience Network (com.facebook.ads): NativeAdsManager, which loads a batch
// of native ads for one placement. No ad network is reachable, so every load answers "no fill"
// (onAdError with code 1001) on the main looper after loadAds returns; it is never loaded and holds
// no ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;
    // True when the answer came before any listener was set: setListener then delivers it.
    private boolean answerWaiting;

    /**
     * All three arguments are ignored, and no request is ever made.
     */
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void loadAds(NativeAd.MediaCacheFlag mediaCacheFlag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
        if (answerWaiting && listener != null) {
            answerWaiting = false;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    answer();
                }
            });
        }
    }

    private synchronized void answer() {
        if (listener == null) {
            answerWaiting = true;
            return;
        }
        listener.onAdError(AdError.noFill());
    }

    public boolean isLoaded() {
        return false;
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
