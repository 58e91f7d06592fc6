/*
 * Turns the shifted byte tables of EncodedValues into plain strings on demand, and reads stored
 * IDs through AppUtils.readString. The class holds no state: each getter wraps one byte table in a
 * String and hands it to decodeString, which lowers every char code by 4. Callers such as
 * RequestBuilder therefore rebuild a value on every call, and they create a fresh AppStrings each
 * time. Only the first getter can be redirected, by a system property checked before any decoding.
 * The Context getters do no decoding at all.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.AppUtils;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

public class AppStrings {
    // Shifts every character back by 4.
    @NonNull
    private String decodeString(String encodedValue) {
        // If anything inside throws, for example a null input making length() fail, the exception
        // is logged and "" is returned. Callers get an empty string rather than an error, and the
        // @NonNull promise holds on both paths.
        try {
            char[] key = new char[encodedValue.length()];
            // The result always has the input's length, one char out for each char in. For
            // example, codes 70 and 80 come back as 66 and 76.
            for (int i = 0; i < encodedValue.length(); i++) {
                // The cast is needed because subtracting an int widens the char. A code below 4
                // would wrap round to a high char value instead of failing.
                key[i] = (char) (encodedValue.charAt(i) - 4);
            }
            return String.valueOf(key);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    public String getEncodedValue01() {
        // The "server.base.url" system property, when set, points every request at another server.
        String baseUrlSetting = System.getProperty("server.base.url");
        // The property is read on every call. Setting or clearing it changes the very next URL
        // RequestBuilder builds, with no restart and no cached copy to clear.
        if (baseUrlSetting != null) {
            return baseUrlSetting;
        }
        // new String(byte[]) decodes with the platform default charset. Every entry in the
        // EncodedValues tables is below 128, so each byte maps to exactly one char before the
        // shift.
        return decodeString(new String(EncodedValues.encodedValue01));
    }

    public String getEncodedValue02() {
        return decodeString(new String(EncodedValues.encodedValue02));
    }

    public String getEncodedValue03() {
        return decodeString(new String(EncodedValues.encodedValue03));
    }

    public String getEncodedValue04() {
        return decodeString(new String(EncodedValues.encodedValue04));
    }

    public String getEncodedValue05() {
        return decodeString(new String(EncodedValues.encodedValue05));
    }

    public String getEncodedValue06() {
        return decodeString(new String(EncodedValues.encodedValue06));
    }

    public String getEncodedValue07() {
        return decodeString(new String(EncodedValues.encodedValue07));
    }

    public String getEncodedValue08() {
        return decodeString(new String(EncodedValues.encodedValue08));
    }

    /**
     * This getter sits out of numeric order, but it still reads table 12. Getters 01 through 12
     * each read the table with the same number.
     */
    public String getEncodedValue12() {
        return decodeString(new String(EncodedValues.encodedValue12));
    }

    public String getEncodedValue09() {
        return decodeString(new String(EncodedValues.encodedValue09));
    }

    public String getEncodedValue10() {
        return decodeString(new String(EncodedValues.encodedValue10));
    }

    public String getEncodedValue11() {
        return decodeString(new String(EncodedValues.encodedValue11));
    }


    public String getEncodedValue13() {
        // This is the only getter whose bytes come from AppUtils.encodedBytes instead of
        // EncodedValues. Those bytes are still shifted back by 4 like the rest.
        return decodeString(new String(AppUtils.encodedBytes));
    }

    /**
     * From here on, the getter number runs one ahead of the table number. Getter 14 reads table
     * 13, and so on up to getter 31 reading table 30. Keep this offset in mind when adding or
     * renumbering tables.
     */
    public String getEncodedValue14() {
        return decodeString(new String(EncodedValues.encodedValue13));
    }

    public String getEncodedValue15() {
        return decodeString(new String(EncodedValues.encodedValue14));
    }

    public String getEncodedValue16() {
        return decodeString(new String(EncodedValues.encodedValue15));
    }

    public String getEncodedValue17() {
        return decodeString(new String(EncodedValues.encodedValue16));
    }

    public String getEncodedValue18() {
        return decodeString(new String(EncodedValues.encodedValue17));
    }

    public String getEncodedValue19() {
        return decodeString(new String(EncodedValues.encodedValue18));
    }

    public String getEncodedValue20() {
        return decodeString(new String(EncodedValues.encodedValue19));
    }

    public String getEncodedValue21() {
        return decodeString(new String(EncodedValues.encodedValue20));
    }

    public String getEncodedValue22() {
        return decodeString(new String(EncodedValues.encodedValue21));
    }

    public String getEncodedValue23() {
        return decodeString(new String(EncodedValues.encodedValue22));
    }

    public String getEncodedValue24() {
        return decodeString(new String(EncodedValues.encodedValue23));
    }

    public String getEncodedValue25() {
        return decodeString(new String(EncodedValues.encodedValue24));
    }

    public String getEncodedValue26() {
        return decodeString(new String(EncodedValues.encodedValue25));
    }

    public String getEncodedValue27() {
        return decodeString(new String(EncodedValues.encodedValue26));
    }

    public String getEncodedValue28() {
        return decodeString(new String(EncodedValues.encodedValue27));
    }

    public String getEncodedValue29() {
        return decodeString(new String(EncodedValues.encodedValue28));
    }

    public String getEncodedValue30() {
        return decodeString(new String(EncodedValues.encodedValue29));
    }

    public String getEncodedValue31() {
        return decodeString(new String(EncodedValues.encodedValue30));
    }

    /**
     * These return whatever AppUtils has stored under the key, passing "" as the default.
     */
    public String getGoogleAppId(Context context) {
        return AppUtils.readString(context, "google_app_id", "");
    }

    public String getGoogleBannerId(Context context) {
        return AppUtils.readString(context, "google_banner_id", "");
    }

    public String getGoogleInterstitialId(Context context) {
        return AppUtils.readString(context, "google_interstitial_id", "");
    }

    public String getGoogleNativeBannerId(Context context) {
        return AppUtils.readString(context, "google_native_banner_id", "");
    }

    public String getGoogleNativeId(Context context) {
        return AppUtils.readString(context, "google_native_id", "");
    }

    public String getGoogleRewardVideoId(Context context) {
        return AppUtils.readString(context, "google_reward_video_id", "");
    }

    public String getFacebookBannerId(Context context) {
        return AppUtils.readString(context, "facebook_banner_id", "");
    }

    public String getFacebookInterstitialId(Context context) {
        return AppUtils.readString(context, "facebook_interstitial_id", "");
    }

    public String getFacebookNativeBannerId(Context context) {
        return AppUtils.readString(context, "facebook_native_banner_id", "");
    }

    public String getFacebookNativeId(Context context) {
        return AppUtils.readString(context, "facebook_native_id", "");
    }
}
