/*
 * Serializable response wrapper that pairs statuscode and msg with the top-level shayari
 * categories; the data list starts as an empty list rather than null.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class ShayariCategoryDataList implements Serializable {

    @JsonKey(name = "data")
    public ArrayList<ShayariMainCategoryData> shayariMainCategoryData = new ArrayList<>();

    @JsonKey(name = "statuscode")
    public int statuscode;
    @JsonKey(name = "msg")
    public String msg;

    public ShayariCategoryDataList() {
    }
}
