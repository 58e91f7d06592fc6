package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import android.content.Context;
import android.widget.TextView;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

/**
 * A snap text: a full-width caption on a colored band. It keeps the values the editor applied to
 * it (text, text and band colors, size in dp, font name, layer alpha) so the edit tools can read
 * them back, and the gesture flags of the {@link MultiTouchListener} it creates for itself.
 */
public class SnapTextView extends TextView {

    private String snapText;
    private int snapTextColor;
    private int snapTextBackgroundColor;
    private float snapTextFontSize;
    private String snapTextTypeface;
    private int layerAlpha = 255;

    private final StickerGestures gestures = new StickerGestures();

    public SnapTextView(Context context) {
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

    public String getSnapText() {
        return snapText;
    }

    public void setSnapText(String text) {
        snapText = text;
    }

    public int getSnapTextColor() {
        return snapTextColor;
    }

    public void setSnapTextColor(int color) {
        snapTextColor = color;
    }

    public int getSnapTextBackgroundColor() {
        return snapTextBackgroundColor;
    }

    public void setSnapTextBackgroundColor(int color) {
        snapTextBackgroundColor = color;
    }

    public float getSnapTextFontSize() {
        return snapTextFontSize;
    }

    public void setSnapTextFontSize(float size) {
        snapTextFontSize = size;
    }

    /**
     * Only the stored size changes; the editor applies it with setTextSize.
     */
    public void increaseFontSize(float step) {
        snapTextFontSize += step;
    }

    /**
     * Only the stored size changes; the editor applies it with setTextSize.
     */
    public void decreaseFontSize(float step) {
        snapTextFontSize -= step;
    }

    public String getSnapTextTypeface() {
        return snapTextTypeface;
    }

    public void setSnapTextTypeface(String fontName) {
        snapTextTypeface = fontName;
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
