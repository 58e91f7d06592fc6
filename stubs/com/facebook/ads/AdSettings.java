// Stand-in for the Audience Network SDK: ads never fill, so these settings change nothing.
package com.facebook.ads;

public final class AdSettings {

    private AdSettings() {
    }

    /**
     * Does nothing in this stub, while the real SDK records the hash so that device is served test
     * ads.
     */
    public static void addTestDevice(String deviceIdHash) {
    }

    public static void clearTestDevices() {
    }

    public static void setIsChildDirected(boolean isChildDirected) {
    }
}
