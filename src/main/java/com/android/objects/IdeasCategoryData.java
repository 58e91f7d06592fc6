/*
 * Serializable leaf category in the ideas tree, holding an id, a name and an image URL;
 * IdeasMainCategoryData keeps these in its sub_data list.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;

public class IdeasCategoryData implements Serializable {
    @JsonKey(name = "category_id")
    public String category_id;
    @JsonKey(name = "category_name")
    public String category_name;
    @JsonKey(name = "category_image_url")
    public String category_image_url;

    public IdeasCategoryData() {
    }
}
