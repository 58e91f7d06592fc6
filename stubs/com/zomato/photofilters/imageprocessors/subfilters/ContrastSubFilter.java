// Stand-in for Zomato's photofilters ContrastSubFilter, computed in plain Java.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Scales each channel's distance from mid grey (128): above 1 adds contrast, below 1 flattens.
 */
public class ContrastSubFilter extends SubFilter {

    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected int apply(int red, int green, int blue) {
        return rgb((red - 128) * contrast + 128, (green - 128) * contrast + 128, (blue - 128) * contrast + 128);
    }
}
