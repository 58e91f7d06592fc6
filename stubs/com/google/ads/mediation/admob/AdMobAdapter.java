// Stand-in for the AdMob mediation adapter: only its class is used, as the key for network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
