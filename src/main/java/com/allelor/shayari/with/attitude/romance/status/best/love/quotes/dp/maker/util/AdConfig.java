/*
 * Reads the cached server answers from preferences, parses them with JsonParser and copies their
 * fields into flat keys that the ad gates below read back. parseAppSettings stores the meta_data
 * text that readMetaData parses, so parseMetaData and parseExtraSettings see new metadata only
 * after it has run. parseExtraSettings rewrites the unit ids that parseAdSettings saved, so it
 * must run after that method for its random pick to stay. The gates compare stored counters and
 * timestamps with these settings and change only their own counters.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util;

import android.content.Context;

import com.android.objects.MetaDataCategory;
import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Applies the cached app-data answer ("last_responce_data") to the preferences the screens read,
 * and answers the ad gates from those preferences. Flags that the server sends as 0/1 are stored
 * as booleans.
 */
public class AdConfig {

    public static String logTag = "AdConfig";

    /**
     * Returns null when nothing is cached. Each call parses the text anew, and a malformed cache
     * makes Gson throw out of this helper and out of every method that uses it.
     */
    private static ResponseApp readResponse(Context context) {
        String json = AppUtils.readString(context, "last_responce_data", "");
        if (json.length() == 0) {
            return null;
        }
        return new JsonParser().fromJson(json, ResponseApp.class);
    }

    /**
     * Does the same for the metadata string, which is empty until parseAppSettings has stored one.
     */
    private static MetaDataCategory readMetaData(Context context) {
        String json = AppUtils.readString(context, "meta_data", "");
        if (json.length() == 0) {
            return null;
        }
        return new JsonParser().fromJson(json, MetaDataCategory.class);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Only a cached answer with statuscode 1 is applied; otherwise every stored value stays as it
     * was. For the flags, 1 stores true and any other number stores false.
     */
    public static void parseAppSettings(Context context) {
        ResponseApp response = readResponse(context);
        if (response == null || response.statuscode != 1) {
            return;
        }
        AppUtils.saveString(context, "token", orEmpty(response.token));
        AppUtils.saveString(context, "category_id", orEmpty(response.category_id));
        AppUtils.saveString(context, "shayari_category_id", orEmpty(response.shayari_category_id));
        AppUtils.saveString(context, "meta_data", orEmpty(response.meta_data));
        AppUtils.saveBoolean(context, "set_cancelable", response.set_cancelable == 1);
        AppUtils.saveBoolean(context, "direct_add", response.direct_add == 1);
        AppUtils.saveBoolean(context, "direct_add_progress", response.direct_add_progress == 1);
        AppUtils.saveBoolean(context, "facebook_ad", response.facebook_ad == 1);
        AppUtils.saveBoolean(context, "rotate_data", response.rotate_data == 1);
        // direct_position is the threshold that canShowDirectAd compares the direct-ad counter
        // with.
        AppUtils.saveInt(context, "add_data", response.add_data);
        AppUtils.saveInt(context, "direct_position", response.direct_position);
    }

    /**
     * Guarded the same way as parseAppSettings. A missing unit id is saved as "", which replaces
     * any id stored before.
     */
    public static void parseAdSettings(Context context) {
        ResponseApp response = readResponse(context);
        if (response == null || response.statuscode != 1) {
            return;
        }
        AppUtils.saveString(context, "google_app_id", orEmpty(response.google_app_id));
        AppUtils.saveString(context, "google_banner_id", orEmpty(response.google_banner_id));
        AppUtils.saveString(context, "google_interstitial_id", orEmpty(response.google_interstitial_id));
        AppUtils.saveString(context, "google_native_banner_id", orEmpty(response.google_native_banner_id));
        AppUtils.saveString(context, "google_native_id", orEmpty(response.google_native_id));
        AppUtils.saveString(context, "google_reward_video_id", orEmpty(response.google_reward_video_id));
        AppUtils.saveString(context, "facebook_banner_id", orEmpty(response.facebook_banner_id));
        AppUtils.saveString(context, "facebook_interstitial_id", orEmpty(response.facebook_interstitial_id));
        AppUtils.saveString(context, "facebook_native_banner_id", orEmpty(response.facebook_native_banner_id));
        AppUtils.saveString(context, "facebook_native_id", orEmpty(response.facebook_native_id));
    }

    /**
     * The intervals, the cache lifetimes and, joined with commas, the screens each ad format may
     * show a Facebook ad on.
     */
    public static void parseMetaData(Context context) {
        // Unlike the app-data methods, there is no statuscode check here; any metadata that parses
        // is applied.
        MetaDataCategory metaData = readMetaData(context);
        if (metaData == null) {
            return;
        }
        // With impressions_interval 0, canShowInterstitialByInterval passes whenever the stored
        // load time is not in the future.
        AppUtils.saveLong(context, "impressions_interval", metaData.impressions_interval);
        AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval", metaData.rewarded_video_ad_impressions_interval);
        AppUtils.saveBoolean(context, "check_google_rewarded_video_ad", metaData.check_google_rewarded_video_ad == 1);
        AppUtils.saveInt(context, "clear_data_count", metaData.clear_data_count);
        AppUtils.saveLong(context, "last_update_data_interval", metaData.last_update_data_interval);
        // Each list becomes one comma string, e.g. ["A", "B C"] gives "A,BC", and
        // canShowFacebookAd splits it again. A null list throws inside joinStrings and skips the
        // saves after it.
        AppUtils.saveString(context, "ad_display_banner_activity_data", AppUtils.joinStrings(metaData.ad_display_banner_activity_data));
        AppUtils.saveString(context, "ad_display_interstitial_activity_data", AppUtils.joinStrings(metaData.ad_display_interstitial_activity_data));
        AppUtils.saveString(context, "ad_display_native_banner_activity_data", AppUtils.joinStrings(metaData.ad_display_native_banner_activity_data));
        AppUtils.saveString(context, "ad_display_native_activity_data", AppUtils.joinStrings(metaData.ad_display_native_activity_data));
    }

    /**
     * Where the metadata lists several unit ids for a format, one of them, picked at random,
     * replaces the single id.
     */
    public static void parseExtraSettings(Context context) {
        MetaDataCategory metaData = readMetaData(context);
        if (metaData == null) {
            return;
        }
        saveRandomId(context, "google_banner_id", metaData.google_banner_id_data);
        saveRandomId(context, "google_interstitial_id", metaData.google_interstitial_id_data);
        saveRandomId(context, "google_native_banner_id", metaData.google_native_banner_id_data);
        saveRandomId(context, "google_native_id", metaData.google_native_id_data);
        saveRandomId(context, "facebook_banner_id", metaData.facebook_banner_id_data);
        saveRandomId(context, "facebook_interstitial_id", metaData.facebook_interstitial_id_data);
        saveRandomId(context, "facebook_native_banner_id", metaData.facebook_native_banner_id_data);
        saveRandomId(context, "facebook_native_id", metaData.facebook_native_id_data);
    }

    /**
     * Example with three ids: randomInt(0, 2) picks index 0, 1 or 2 with odds 1/6, 1/3 and 1/2.
     * With one id the index is always 0. A null or empty list leaves the id already stored.
     */
    private static void saveRandomId(Context context, String key, ArrayList<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            AppUtils.saveString(context, key, ids.get(AppUtils.randomInt(0, ids.size() - 1)));
        }
    }

    /**
     * No statuscode check here. Each call parses a new list, so changes a caller makes to it are
     * not kept, and the result is never null.
     */
    public static ArrayList<MoreAppData> getMoreApps(Context context) {
        ResponseApp response = readResponse(context);
        if (response == null || response.moreAppDataArrayList == null) {
            return new ArrayList<>();
        }
        return response.moreAppDataArrayList;
    }

    /**
     * True when the cached answer asks for an update to a version newer than this one.
     */
    public static boolean shouldShowNotice(Context context) {
        // Any non-zero update_app counts, unlike the flags that are stored as == 1. If the version
        // code cannot be read it is 0, so any positive current_version_code shows the notice.
        ResponseApp response = readResponse(context);
        return response != null && response.statuscode == 1 && response.update_app != 0
                && response.current_version_code > AppUtils.getVersionCode(context);
    }

    /**
     * A rewarded video buys an ad-free period; ads may show again once it has passed, and the
     * earned time then starts from zero.
     */
    public static boolean canShowRewardedVideoAd(Context context) {
        // Example: 600000 ms are earned at time T. At T+300000, since is 300000 and ads stay off;
        // at T+600000 the gate opens and the earned time is zeroed. With neither key stored, both
        // reads are 0 and the gate passes.
        long earned = AppUtils.readLong(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        long since = System.currentTimeMillis() - AppUtils.readLong(context, "rewarded_video_ad_previous_load_add_timemills", 0L);
        if (since < earned) {
            return false;
        }
        AppUtils.saveLong(context, "rewarded_video_ad_impressions_interval_temp", 0L);
        return true;
    }

    /**
     * Only reads: the load time and the interval are compared in milliseconds, and nothing in this
     * file writes previous_load_add_timemills.
     */
    public static boolean canShowInterstitialByInterval(Context context) {
        long since = System.currentTimeMillis() - AppUtils.readLong(context, "previous_load_add_timemills", 0L);
        return since >= AppUtils.readLong(context, "impressions_interval", 0L);
    }

    public static boolean canShowDirectAd(Context context) {
        // Example: with direct_position 3, counts 0 to 2 say no and 3 says yes; with
        // direct_position 0 or unset, every call passes. In this file the counter moves only
        // through the increment and reset methods below.
        return AppUtils.readInt(context, "direct_ad_counter", 0) >= AppUtils.readInt(context, "direct_position", 0);
    }

    /**
     * The key names a comma-joined list of screens; the current screen must be on it.
     */
    public static boolean canShowFacebookAd(Context context, String key) {
        // The match is exact on the screen's simple class name, so "Main" does not match
        // "MainActivity". An application context gives "unknown", and an empty list splits to
        // [""], so both fail unless those strings are listed.
        String screens = AppUtils.readString(context, key, "");
        return Arrays.asList(screens.split(",")).contains(AppUtils.getContextName(context));
    }

    public static void incrementDirectAdCounter(Context context) {
        AppUtils.saveInt(context, "direct_ad_counter", AppUtils.readInt(context, "direct_ad_counter", 0) + 1);
    }

    public static void resetDirectAdCounter(Context context) {
        AppUtils.saveInt(context, "direct_ad_counter", 0);
    }

    public static void incrementInterstitialLoadCount(Context context) {
        AppUtils.saveInt(context, "interstitial_load_count", AppUtils.readInt(context, "interstitial_load_count", 0) + 1);
    }
}
