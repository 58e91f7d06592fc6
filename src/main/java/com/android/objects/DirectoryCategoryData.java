/*
 * Serializable holder for one category entry: id, name, image URL and a directory path, each bound
 * by @JsonKey to its JSON key.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;

public class DirectoryCategoryData implements Serializable {

	@JsonKey(name = "category_id")
	public String category_id;

	@JsonKey(name = "category_name")
	public String category_name;
	@JsonKey(name = "category_image_url")
	public String category_image_url;
	@JsonKey(name = "dir_path")
	public String dir_path;
}
