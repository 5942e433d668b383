// Stand-in for the Google Mobile Ads SDK (play-services-ads): RewardItem, the reward handed to
// onRewarded. The app reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
