// Stand-in for Zomato's photofilters BrightnessSubFilter, computed in plain Java.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Adds the same amount (-255 to 255) to each color channel.
 */
public class BrightnessSubFilter extends SubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    protected int apply(int red, int green, int blue) {
        return rgb(red + brightness, green + brightness, blue + brightness);
    }
}
