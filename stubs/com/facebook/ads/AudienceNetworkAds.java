// Stand-in for the Audience Network SDK: ads never fill, and there is no separate ads process.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }

    /**
     * Always false in this stub, while the real SDK checks whether the current process is its
     * separate ads process.
     */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
