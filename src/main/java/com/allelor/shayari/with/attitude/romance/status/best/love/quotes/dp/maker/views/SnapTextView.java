/*
 * Extends TextView with plain fields that record the caption's applied settings, so the edit tools
 * read back what they set instead of querying the view. The setters only store values and none of
 * them changes how the view draws, so the editor applies each change to the TextView itself.
 * Gesture flags and the stored visibility live in a StickerGestures owned by this view and reached
 * through the Sticker interface.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import android.content.Context;
import android.widget.TextView;

import com.android.multitouch.MultiTouchListener;

/**
 * A snap text: a full-width caption on a colored band. It keeps the values the editor applied to
 * it (text, text and band colors, size in dp, font name, layer alpha) so the edit tools can read
 * them back, and the gesture flags of the {@link MultiTouchListener} it creates for itself.
 */
public class SnapTextView extends TextView implements Sticker {

    private String snapText;
    private int snapTextColor;
    private int snapTextBackgroundColor;
    private float snapTextFontSize;
    private String snapTextTypeface;
    /**
     * Starts fully opaque; the other fields start at Java defaults: null text and font name, 0
     * colors and size 0.
     */
    private int layerAlpha = 255;

    /**
     * One instance per view, created with it and never replaced, so each sticker keeps its own
     * gesture flags.
     */
    private final StickerGestures gestures = new StickerGestures();

    public SnapTextView(Context context) {
        super(context);
    }

    @Override
    public StickerGestures gestures() {
        return gestures;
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
        // The step is in the same dp units as the stored size, so a size of 20 with a step of 2
        // becomes 22.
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
        // Stored as given; no range check happens here.
        layerAlpha = alpha;
    }
}
