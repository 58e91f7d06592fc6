// Stand-in for the Audience Network SDK: ads never fill.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
    }
}
