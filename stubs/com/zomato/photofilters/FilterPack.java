// Stand-in for Zomato's photofilters FilterPack: a small pack of filters computed in plain Java.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The ready-made filters, each under the name the filter strip shows.
 */
public final class FilterPack {

    private FilterPack() {
    }

    /**
     * Returns seven filters of this stub's own and ignores the context. The real pack's filters
     * have other names and settings.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();

        Filter bright = new Filter("Bright");
        bright.addSubFilter(new BrightnessSubFilter(30));
        filters.add(bright);

        Filter contrast = new Filter("Contrast");
        contrast.addSubFilter(new ContrastSubFilter(1.4f));
        filters.add(contrast);

        Filter vivid = new Filter("Vivid");
        vivid.addSubFilter(new SaturationSubFilter(1.6f));
        vivid.addSubFilter(new ContrastSubFilter(1.1f));
        filters.add(vivid);

        Filter mono = new Filter("Mono");
        mono.addSubFilter(new SaturationSubFilter(0f));
        mono.addSubFilter(new ContrastSubFilter(1.1f));
        filters.add(mono);

        Filter warm = new Filter("Warm");
        warm.addSubFilter(new ColorOverlaySubFilter(0xFFFFA050, 0.2f));
        filters.add(warm);

        Filter cool = new Filter("Cool");
        cool.addSubFilter(new ColorOverlaySubFilter(0xFF5090FF, 0.2f));
        filters.add(cool);

        Filter fade = new Filter("Fade");
        fade.addSubFilter(new ContrastSubFilter(0.7f));
        fade.addSubFilter(new BrightnessSubFilter(20));
        fade.addSubFilter(new SaturationSubFilter(0.7f));
        filters.add(fade);

        return filters;
    }
}
