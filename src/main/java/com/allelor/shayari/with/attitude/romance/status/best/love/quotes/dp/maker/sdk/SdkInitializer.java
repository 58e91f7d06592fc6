/*
 * Passes the context straight to the ad network SDK's static initialize call; nothing here records
 * whether it has already run.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.sdk;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the ad network SDK once per process, before any ad is requested.
 */
public class SdkInitializer {

    public static void init(Context context) {
        AudienceNetworkAds.initialize(context);
    }
}
