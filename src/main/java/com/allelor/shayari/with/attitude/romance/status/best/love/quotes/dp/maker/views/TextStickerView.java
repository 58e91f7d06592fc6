package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import android.content.Context;
import android.widget.TextView;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

/**
 * A text sticker on the editor canvas. It keeps the values the editor applied to it (text, color,
 * size in dp, font name, layer alpha) so the edit tools can read them back, and the gesture flags
 * of the {@link MultiTouchListener} it creates for itself. Move, zoom and rotate start enabled.
 */
public class TextStickerView extends TextView {

    private String fontText;
    private int fontColor;
    private float fontSize;
    private String fontTypeface;
    private int layerAlpha = 255;

    private final StickerGestures gestures = new StickerGestures();

    public TextStickerView(Context context) {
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

    public String getFontText() {
        return fontText;
    }

    public void setFontText(String text) {
        fontText = text;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int color) {
        fontColor = color;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    /**
     * Only the stored size changes; the editor applies it with setTextSize.
     */
    public void increaseFontSize(float step) {
        fontSize += step;
    }

    /**
     * Only the stored size changes; the editor applies it with setTextSize.
     */
    public void decreaseFontSize(float step) {
        fontSize -= step;
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    public void setFontTypeface(String fontName) {
        fontTypeface = fontName;
    }

    /**
     * 0 (transparent) to 255 (opaque), as the opacity bar shows it.
     */
    public int getLayerAlpha() {
        return layerAlpha;
    }

    public void setLayerAlpha(int alpha) {
        layerAlpha = alpha;
    }
}
