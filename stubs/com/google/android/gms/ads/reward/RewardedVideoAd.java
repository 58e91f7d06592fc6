// Stand-in for the Google Mobile Ads SDK: ads never fill.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/** Obtained from MobileAds.getRewardedVideoAdInstance. */
public final class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setUserId(String userId) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill on the main thread; nothing is reported once destroy() has run. */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener current = listener;
            if (current != null) {
                current.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing, while the real SDK plays a loaded video and may grant a reward.
     */
    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
