// Stand-in for the Audience Network SDK: ads never fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    /**
     * The placement ID is ignored.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports "No Fill" on the main thread; nothing is reported once destroy() has run. */
    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdListener listener = adListener;
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** There is never a valid ad to show. */
    public boolean isAdInvalidated() {
        return true;
    }

    /**
     * Never shows anything and returns false, while the real SDK shows a loaded ad.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
        adListener = null;
    }
}
