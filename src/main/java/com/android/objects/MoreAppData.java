/*
 * Serializable record for one related app: its name, banner and icon image URLs, and package name.
 * ResponseApp collects these in its related list.
 */
package com.android.objects;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.json.JsonKey;

import java.io.Serializable;

public class MoreAppData implements Serializable {

    @JsonKey(name = "app_name")
    public String app_name;
    @JsonKey(name = "banner_url")
    public String banner_url;
    @JsonKey(name = "app_icon_url")
    public String app_icon_url;
    @JsonKey(name = "package_name")
    public String package_name;

    public MoreAppData() {
    }

}
