// Stand-in for the Audience Network SDK: ads never fill, so there is never anything to render.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeBannerAdView {

    public enum Type {
        HEIGHT_100
    }

    private NativeBannerAdView() {
    }

    /** Returns an empty view. */
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type,
                              NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
