// Stand-in for the Audience Network SDK: ads never fill.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Shared by NativeAd and NativeBannerAd, as in the real SDK. */
public abstract class NativeAdBase implements Ad {

    private NativeAdListener adListener;

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports "No Fill" on the main thread; nothing is reported once destroy() has run. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAdListener listener = adListener;
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /**
     * Always false in this stub, because no load ever succeeds.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void unregisterView() {
    }

    public void destroy() {
        adListener = null;
    }
}
