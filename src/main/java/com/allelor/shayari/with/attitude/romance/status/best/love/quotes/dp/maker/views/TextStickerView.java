/*
 * Records the text settings the editor last applied to a text sticker, so they can be read back
 * when the sticker is selected again. The fields are only a record; nothing here pushes them to
 * the TextView itself.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import android.content.Context;
import android.widget.TextView;

import com.android.multitouch.MultiTouchListener;

/**
 * A text sticker on the editor canvas. It keeps the values the editor applied to it (text, color,
 * size in dp, font name, layer alpha) so the edit tools can read them back, and the gesture flags
 * of the {@link MultiTouchListener} it creates for itself. Move, zoom and rotate start enabled.
 */
public class TextStickerView extends TextView implements Sticker {

    /**
     * fontText and fontTypeface start null, and fontColor and fontSize start at 0, until the
     * editor sets them.
     */
    private String fontText;
    private int fontColor;
    /**
     * Kept in dp as the editor set it; TextView's own getTextSize reports pixels, so this field is
     * the value to read back.
     */
    private float fontSize;
    private String fontTypeface;
    /**
     * Stored without clamping.
     */
    private int layerAlpha = 255;

    private final StickerGestures gestures = new StickerGestures();

    public TextStickerView(Context context) {
        super(context);
    }

    @Override
    public StickerGestures gestures() {
        return gestures;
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
        // There is no lower bound: decreasing from 2 by a step of 3 stores -1.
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
