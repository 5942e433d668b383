// Stand-in for Facebook Audience Network (com.facebook.ads): NativeAd, one native ad and the views
// registered for its clicks. No ad network is reachable, so the stand-in's NativeAdsManager never
// hands one out and no ad content exists: the getters answer null.
package com.facebook.ads;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {

    /** What a load caches ahead of showing; the stand-in downloads nothing. */
    public enum MediaCacheFlag {
        ALL
    }

    /** An image of the ad (icon or cover), given by its address. */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private AdListener adListener;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    /** A click on any of the clickable views reports onAdClicked. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // Only clicks are wired, and they replace any listener already set. onLoggingImpression is
        // never called here, while the SDK also reports impressions for registered views.
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSubtitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }
}
