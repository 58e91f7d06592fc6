// Stand-in for Zomato's photofilters SubFilter: one per-pixel step of a filter, in plain Java.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * One step of a {@link Filter}: maps every pixel's color to a new one, keeping its alpha.
 */
public abstract class SubFilter {

    /**
     * Rewrites the pixels of the mutable bitmap and returns it.
     */
    public Bitmap process(Bitmap bitmap) {
        // In the photofilters library SubFilter is an interface and each step implements its own
        // process; here every step shares this per-pixel loop.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int rgb = apply((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
            pixels[i] = (color & 0xFF000000) | (rgb & 0x00FFFFFF);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * @return the new color as 0xRRGGBB.
     */
    protected abstract int apply(int red, int green, int blue);

    protected static int rgb(float red, float green, float blue) {
        return (clamp(red) << 16) | (clamp(green) << 8) | clamp(blue);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
