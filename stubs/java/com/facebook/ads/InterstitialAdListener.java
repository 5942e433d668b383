// Stand-in for Facebook Audience Network (com.facebook.ads): InterstitialAdListener, the
// AdListener of an interstitial, with its display and dismiss callbacks.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
