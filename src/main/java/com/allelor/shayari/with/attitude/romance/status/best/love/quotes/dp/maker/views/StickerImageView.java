package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import android.content.Context;
import android.widget.ImageView;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

/**
 * An image sticker (sticker or tattoo) on the editor canvas. It keeps its tint color and layer
 * alpha so the edit tools can read them back, and the gesture flags of the
 * {@link MultiTouchListener} it creates for itself. Move, zoom and rotate start enabled.
 */
public class StickerImageView extends ImageView {

    /**
     * The tint last applied; starts at the color the editor's picker starts from.
     */
    private int layerColor = 0x80FFA86F;
    private int layerAlpha = 255;

    private final StickerGestures gestures = new StickerGestures();

    public StickerImageView(Context context) {
        super(context);
    }

    /**
     * Creates the touch listener that moves, zooms and rotates this sticker, set up with the
     * current gesture flags. Later flag changes reach it as well.
     */
    public MultiTouchListener createTouchListener(TouchCallback callback) {
        return gestures.createTouchListener(callback);
    }

    public boolean getTranslateEnabled() {
        return gestures.getTranslateEnabled();
    }

    public void setTranslateEnabled(boolean enabled) {
        gestures.setTranslateEnabled(enabled);
    }

    public boolean getRotateEnabled() {
        return gestures.getRotateEnabled();
    }

    public void setRotateEnabled(boolean enabled) {
        gestures.setRotateEnabled(enabled);
    }

    public boolean getScaleEnabled() {
        return gestures.getScaleEnabled();
    }

    public void setScaleEnabled(boolean enabled) {
        gestures.setScaleEnabled(enabled);
    }

    /**
     * The visibility the editor's eye button last chose; see {@link StickerGestures}.
     */
    public int getViewVisibility() {
        return gestures.getViewVisibility();
    }

    public void setViewVisibility(int visibility) {
        gestures.setViewVisibility(visibility);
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
