/*
 * Serializable response wrapper that pairs statuscode and msg with a list of ShayariData entries,
 * which starts as an empty list rather than null.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;
import java.util.ArrayList;

public class ShayariDataList implements Serializable {

    @JsonKey(name = "data")
    public ArrayList<ShayariData> shayariDatas = new ArrayList<>();

    @JsonKey(name = "statuscode")
    public int statuscode;
    @JsonKey(name = "msg")
    public String msg;

    public ShayariDataList() {
    }
}
