/*
 * The JsonKey names give each field's key in the response; only the data list has an initial
 * value.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response wrapper for one page of idea images of a category. The list starts empty rather than
 * null.
 */
public class Category implements Serializable {

    @JsonKey(name = "data")
    public ArrayList<ImageData> imageData = new ArrayList<>();

    /**
     * Kept as received; nothing here checks the code or the message.
     */
    @JsonKey(name = "statuscode")
    public int statuscode;
    @JsonKey(name = "msg")
    public String msg;

    public Category() {
    }
}
