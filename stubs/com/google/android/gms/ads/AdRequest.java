// Stand-in for the Google Mobile Ads SDK: ads never fill, so a request carries nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    /** The only error code the stand-in ever reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Drops the extras bundle, which the real builder attaches to the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
