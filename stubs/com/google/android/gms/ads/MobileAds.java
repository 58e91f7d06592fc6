// Stand-in for the Google Mobile Ads SDK: ads never fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * The real SDK hands out a singleton; the stand-in returns a fresh instance so that no
     * listener (and the activity it references) is kept alive in a static field.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
