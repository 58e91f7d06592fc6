// Stand-in for the Google Mobile Ads SDK: ads never fill.
package com.google.android.gms.ads;

/** Every callback does nothing by default, as in the real SDK. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
