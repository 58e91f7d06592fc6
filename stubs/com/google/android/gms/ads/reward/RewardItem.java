// Stand-in for the Google Mobile Ads SDK: ads never fill, so no reward is ever granted.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
