package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import android.content.Context;
import android.view.View;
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

    /**
     * The visibility the editor's eye button last chose. It is only stored: the sticker stays
     * drawn, and the editor reads the flag back to decide whether to show the edit panel.
     */
    private int viewVisibility = View.VISIBLE;

    private boolean translateEnabled = true;
    private boolean rotateEnabled = true;
    private boolean scaleEnabled = true;
    private MultiTouchListener touchListener;

    public StickerImageView(Context context) {
        super(context);
    }

    /**
     * Creates the touch listener that moves, zooms and rotates this sticker, set up with the
     * current gesture flags. Later flag changes reach it as well.
     */
    public MultiTouchListener createTouchListener(TouchCallback callback) {
        touchListener = new MultiTouchListener(callback);
        touchListener.setTranslateEnabled(translateEnabled);
        touchListener.setRotateEnabled(rotateEnabled);
        touchListener.setScaleEnabled(scaleEnabled);
        return touchListener;
    }

    public boolean getTranslateEnabled() {
        return translateEnabled;
    }

    public void setTranslateEnabled(boolean enabled) {
        translateEnabled = enabled;
        if (touchListener != null) {
            touchListener.setTranslateEnabled(enabled);
        }
    }

    public boolean getRotateEnabled() {
        return rotateEnabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
        if (touchListener != null) {
            touchListener.setRotateEnabled(enabled);
        }
    }

    public boolean getScaleEnabled() {
        return scaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        if (touchListener != null) {
            touchListener.setScaleEnabled(enabled);
        }
    }

    public int getViewVisibility() {
        return viewVisibility;
    }

    public void setViewVisibility(int visibility) {
        viewVisibility = visibility;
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
