/*
 * A plain holder of one image's response fields; every value is kept as a string.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;

/**
 * One idea image: RequestBuilder builds its URLs from name, hash and size.
 */
public class ImageData implements Serializable {
    @JsonKey(name = "id")
    public String id;
    @JsonKey(name = "name")
    public String name;
    @JsonKey(name = "hash")
    public String hash;
    /**
     * Sizes arrive as text and are not parsed here.
     */
    @JsonKey(name = "width")
    public String width;
    @JsonKey(name = "height")
    public String height;

    public ImageData() {
    }
}
