// Stand-in for Zomato's photofilters ColorOverlaySubFilter, computed in plain Java.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Tints: moves each pixel toward a color by a fraction (0 keeps the pixel, 1 gives the color).
 */
public class ColorOverlaySubFilter extends SubFilter {

    private final int red;
    private final int green;
    private final int blue;
    private final float amount;

    /**
     * The library's ColorOverlaySubFilter takes a depth and separate red, green and blue factors,
     * not a packed color and a fraction.
     */
    public ColorOverlaySubFilter(int color, float amount) {
        this.red = (color >> 16) & 0xFF;
        this.green = (color >> 8) & 0xFF;
        this.blue = color & 0xFF;
        this.amount = amount;
    }

    @Override
    protected int apply(int r, int g, int b) {
        return rgb(r + (red - r) * amount, g + (green - g) * amount, b + (blue - b) * amount);
    }
}
