/*
 * Serializable record for one shayari entry: id, title, full and short description, and image.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;

public class ShayariData implements Serializable {
    @JsonKey(name = "story_id")
    public String story_id;
    @JsonKey(name = "title")
    public String title;
    @JsonKey(name = "description")
    public String description;
    @JsonKey(name = "short_description")
    public String short_description;
    @JsonKey(name = "image")
    public String image;

    public boolean is_favourite = false;


    public ShayariData() {
    }
}
