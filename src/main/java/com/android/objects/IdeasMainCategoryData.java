/*
 * Serializable top-level ideas category with its own id, name and image URL, plus a sub_data list
 * of IdeasCategoryData children, forming the second level of the tree under IdeasCategoryDataList.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class IdeasMainCategoryData implements Serializable {
    @JsonKey(name = "category_id")
    public String category_id;
    @JsonKey(name = "category_name")
    public String category_name;
    @JsonKey(name = "category_image_url")
    public String category_image_url;

    /**
     * Starts empty, so a category with no children holds an empty list rather than null.
     */
    @JsonKey(name = "sub_data")
    public ArrayList<IdeasCategoryData> ideasCategoryDataArrayList = new ArrayList<>();

    public IdeasMainCategoryData() {
    }
}
