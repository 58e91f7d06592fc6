/*
 * Serializable top-level response carrying a status code and message, a token, app update fields,
 * ad switches, and ad unit ids under two network prefixes. It also holds related apps and
 * meta_data as a plain string. Several Java field names differ from their JSON keys, so lookups
 * must use the @JsonKey names.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseApp implements Serializable {

	@JsonKey(name = "statuscode")
	public int statuscode;

	@JsonKey(name = "category_id")
	public String category_id;


	@JsonKey(name = "shayari_category_id")
	public String shayari_category_id;

	@JsonKey(name = "msg")
	public String message;

	@JsonKey(name = "token")
	public String token;

	/**
	 * Here the keys differ from the fields: is_update maps to update_app, current_app_version to
	 * current_version_code, and update_app_url to update_url.
	 */
	@JsonKey(name = "is_update")
	public int update_app;

	@JsonKey(name = "current_app_version")
	public int current_version_code;

	@JsonKey(name = "update_app_url")
	public String update_url;

	/**
	 * set_cancelable and direct_add start at 1; the other int switches below start at 0.
	 */
	@JsonKey(name = "set_cancelable")
	public int set_cancelable = 1;


	@JsonKey(name = "direct_add")
	public int direct_add = 1;

	@JsonKey(name = "direct_add_progress")
	public int direct_add_progress = 0;

	@JsonKey(name = "facebook_ad")
	public int facebook_ad =0;


	@JsonKey(name = "rotate_data")
	public int rotate_data =0;


	/**
	 * The JSON key is ad_data, though the field is named add_data.
	 */
	@JsonKey(name = "ad_data")
	public int add_data =0;


	@JsonKey(name = "direct_position")
	public int direct_position =0;



	@JsonKey(name = "google_app_id")
	public String google_app_id;

	@JsonKey(name = "google_banner_id")
	public String google_banner_id;

	@JsonKey(name = "google_native_banner_id")
	public String google_native_banner_id;

	@JsonKey(name = "google_interstitial_id")
	public String google_interstitial_id;

	@JsonKey(name = "google_native_id")
	public String google_native_id;

	@JsonKey(name = "google_reward_video_id")
	public String google_reward_video_id;


	//facebook ad ids
	@JsonKey(name = "facebook_banner_id")
	public String facebook_banner_id;
	@JsonKey(name = "facebook_native_banner_id")
	public String facebook_native_banner_id;
	@JsonKey(name = "facebook_interstitial_id")
	public String facebook_interstitial_id;
	@JsonKey(name = "facebook_native_id")
	public String facebook_native_id;



	@JsonKey(name = "related")
	public ArrayList<MoreAppData> moreAppDataArrayList = new ArrayList<>();

	/**
	 * Held as a raw string, not as a MetaDataCategory object.
	 */
	@JsonKey(name = "meta_data")
	public String meta_data;
}
