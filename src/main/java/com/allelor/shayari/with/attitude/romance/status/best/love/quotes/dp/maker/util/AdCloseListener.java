/*
 * A single-method callback, so a caller can pass a lambda that continues its flow once the ad step
 * ends.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

/**
 * Called once the interstitial shown by processDirectAd is closed, or at once when none is shown.
 */
public interface AdCloseListener {

    void onAdCloseListener();
}
