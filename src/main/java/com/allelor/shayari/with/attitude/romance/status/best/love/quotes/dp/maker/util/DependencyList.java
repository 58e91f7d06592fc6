/*
 * Lists fully qualified class names as plain strings, so they can be looked up by name at run
 * time.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

/**
 * Classes the ad code needs at run time; DependencyValidator checks each in debuggable builds.
 */
class DependencyList {

    /**
     * Package-private, so only code in this package reads it.
     */
    static final String[] CLASS_NAMES = {
            "com.facebook.ads.AudienceNetworkAds",
            "com.facebook.ads.NativeAd",
            "com.facebook.ads.InterstitialAd",
            "com.google.android.gms.ads.MobileAds",
            "android.support.v7.widget.RecyclerView"
    };
}
