/*
 * Records the tint and alpha the edit tools last applied to an image sticker, and reaches its
 * gesture state through gestures().
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import android.content.Context;
import android.widget.ImageView;

import com.android.multitouch.MultiTouchListener;

/**
 * An image sticker (sticker or tattoo) on the editor canvas. It keeps its tint color and layer
 * alpha so the edit tools can read them back, and the gesture flags of the
 * {@link MultiTouchListener} it creates for itself. Move, zoom and rotate start enabled.
 */
public class StickerImageView extends ImageView implements Sticker {

    /**
     * The tint last applied; starts at the color the editor's picker starts from.
     */
    private int layerColor = 0x80FFA86F;
    /**
     * Starts fully opaque; the setter stores any int without clamping.
     */
    private int layerAlpha = 255;

    /**
     * One instance per sticker, created with the view and never replaced.
     */
    private final StickerGestures gestures = new StickerGestures();

    public StickerImageView(Context context) {
        super(context);
    }

    @Override
    public StickerGestures gestures() {
        return gestures;
    }

    public int getLayerColor() {
        return layerColor;
    }

    public void setLayerColor(int color) {
        layerColor = color;
    }

    /**
     * 0 (transparent) to 255 (opaque), as the alpha bar shows it.
     */
    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int alpha) {
        layerAlpha = alpha;
    }
}
