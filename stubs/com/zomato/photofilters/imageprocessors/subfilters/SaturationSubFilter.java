// Stand-in for Zomato's photofilters SaturationSubFilter, computed in plain Java.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Scales each channel's distance from the pixel's grey level: 0 gives grey, 1 keeps the color,
 * above 1 makes it more vivid.
 */
public class SaturationSubFilter extends SubFilter {

    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    protected int apply(int red, int green, int blue) {
        float grey = 0.299f * red + 0.587f * green + 0.114f * blue;
        return rgb(grey + (red - grey) * level, grey + (green - grey) * level, grey + (blue - grey) * level);
    }
}
