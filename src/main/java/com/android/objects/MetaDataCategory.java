/*
 * Serializable bundle of settings: ad timing intervals and counts, ad unit id lists for two
 * networks and four formats, per-format display lists, and category lists for several asset
 * galleries. Every field has an initial value (zero, seven or an empty list), so an instance holds
 * usable values before any JSON is applied.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class MetaDataCategory implements Serializable {

    /**
     * The interval settings are longs and all start at 0.
     */
    @JsonKey(name = "impressions_interval")
    public long impressions_interval = 0;

    @JsonKey(name = "rewarded_video_ad_impressions_interval")
    public long rewarded_video_ad_impressions_interval = 0;

    @JsonKey(name = "check_google_rewarded_video_ad")
    public int check_google_rewarded_video_ad = 0;

    /**
     * Starts at 7, the only non-zero numeric default in this class.
     */
    @JsonKey(name = "clear_data_count")
    public int clear_data_count = 7;


    @JsonKey(name = "last_update_data_interval")
    public long last_update_data_interval = 0;


    /**
     * The id lists come in two groups of four formats (banner, interstitial, native banner,
     * native), one group per network prefix, and each list starts empty.
     */
    @JsonKey(name = "google_banner_id_data")
    public ArrayList<String> google_banner_id_data = new ArrayList<>();

    @JsonKey(name = "google_interstitial_id_data")
    public ArrayList<String> google_interstitial_id_data = new ArrayList<>();

    @JsonKey(name = "google_native_banner_id_data")
    public ArrayList<String> google_native_banner_id_data = new ArrayList<>();

    @JsonKey(name = "google_native_id_data")
    public ArrayList<String> google_native_id_data = new ArrayList<>();

    @JsonKey(name = "facebook_banner_id_data")
    public ArrayList<String> facebook_banner_id_data = new ArrayList<>();

    @JsonKey(name = "facebook_interstitial_id_data")
    public ArrayList<String> facebook_interstitial_id_data = new ArrayList<>();

    @JsonKey(name = "facebook_native_banner_id_data")
    public ArrayList<String> facebook_native_banner_id_data = new ArrayList<>();

    @JsonKey(name = "facebook_native_id_data")
    public ArrayList<String> facebook_native_id_data = new ArrayList<>();



    /**
     * One string list per ad format, mirroring the four formats above and read from the
     * ad_display_*_activity_data keys.
     */
    @JsonKey(name = "ad_display_banner_activity_data")
    public ArrayList<String> ad_display_banner_activity_data = new ArrayList<>();

    @JsonKey(name = "ad_display_interstitial_activity_data")
    public ArrayList<String> ad_display_interstitial_activity_data = new ArrayList<>();

    @JsonKey(name = "ad_display_native_banner_activity_data")
    public ArrayList<String> ad_display_native_banner_activity_data = new ArrayList<>();

    @JsonKey(name = "ad_display_native_activity_data")
    public ArrayList<String> ad_display_native_activity_data = new ArrayList<>();



    /**
     * Each gallery list reuses DirectoryCategoryData, so every entry carries an id, name, image
     * URL and dir_path.
     */
    @JsonKey(name = "background_category")
    public ArrayList<DirectoryCategoryData> background_categoryDatas = new ArrayList<>();

    @JsonKey(name = "border_category")
    public ArrayList<DirectoryCategoryData> border_categoryDatas = new ArrayList<>();


    @JsonKey(name = "stickers_category")
    public ArrayList<DirectoryCategoryData> stickers_categoryDatas = new ArrayList<>();

    @JsonKey(name = "texture_category")
    public ArrayList<DirectoryCategoryData> texture_categoryDatas = new ArrayList<>();


    @JsonKey(name = "tattoos_category")
    public ArrayList<DirectoryCategoryData> tattoos_categoryDatas = new ArrayList<>();


    @JsonKey(name = "shayari_gallery_category")
    public ArrayList<DirectoryCategoryData> shayari_gallery_categoryDatas = new ArrayList<>();

}
