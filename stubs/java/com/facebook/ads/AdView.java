// Stand-in for Facebook Audience Network (com.facebook.ads): AdView, a banner view. No ad network
// is reachable, so every load answers "no fill" (onError with code 1001), posted to the main looper
// after loadAd returns, and the view stays empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private AdListener adListener;

    /**
     * placementId and adSize are ignored; the SDK requests that placement at that size.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(AdView.this, AdError.noFill());
                }
            }
        });
    }
}
