/*
 * Serializable leaf category in the shayari tree with id, name, image URL and parent_id;
 * ShayariMainCategoryData holds these in its sub_data list.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;

public class ShayariCategoryData implements Serializable {
    @JsonKey(name = "id")
    public String id;
    @JsonKey(name = "name")
    public String name;
    @JsonKey(name = "category_image_url")
    public String category_image_url;
    @JsonKey(name = "parent_id")
    public String parent_id;

    public ShayariCategoryData() {
    }
}
