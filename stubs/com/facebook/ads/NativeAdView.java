// Stand-in for the Audience Network SDK: ads never fill, so there is never anything to render.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeAdView {

    private NativeAdView() {
    }

    /** Returns an empty view. */
    public static View render(Context context, NativeAd nativeAd, NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
