// Stand-in for the Google Mobile Ads SDK (play-services-ads): MobileAds, the SDK entry point.
// There is no SDK to start; the rewarded video instance is the stand-in in reward/.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
