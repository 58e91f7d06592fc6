/*
 * Serializable top-level shayari category with id, name, image URL and parent_id. Its sub_data
 * list of ShayariCategoryData children starts empty and forms the second tree level under
 * ShayariCategoryDataList.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class ShayariMainCategoryData implements Serializable {
    @JsonKey(name = "id")
    public String id;
    @JsonKey(name = "name")
    public String name;
    @JsonKey(name = "category_image_url")
    public String category_image_url;
    @JsonKey(name = "parent_id")
    public String parent_id;


    @JsonKey(name = "sub_data")
    public ArrayList<ShayariCategoryData> shayariCategoryDataArrayList = new ArrayList<>();

    public ShayariMainCategoryData() {
    }
}
