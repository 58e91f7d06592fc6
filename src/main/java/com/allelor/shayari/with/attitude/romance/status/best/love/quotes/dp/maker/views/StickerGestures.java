/*
 * Holds a sticker's gesture flags and visibility in plain fields so they can be set before any
 * touch listener exists. createTouchListener copies the current flags into a new
 * MultiTouchListener. After that, each setter writes both the field and the live listener, and the
 * getters always answer from the fields.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import android.view.View;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

/**
 * What every sticker view keeps for the editor: the move, zoom and rotate flags of the
 * {@link MultiTouchListener} it creates for itself (all start enabled, and later changes reach the
 * listener), and the visibility the editor's eye button last chose. That visibility is only stored:
 * the sticker stays drawn, and the editor reads the flag back to decide whether to show the edit
 * panel.
 */
class StickerGestures {

    private boolean translateEnabled = true;
    private boolean rotateEnabled = true;
    private boolean scaleEnabled = true;
    private int viewVisibility = View.VISIBLE;
    /**
     * Null until createTouchListener runs; the setters check for this, so they work before a
     * listener exists.
     */
    private MultiTouchListener touchListener;

    MultiTouchListener createTouchListener(TouchCallback callback) {
        // Each call replaces the stored reference, so later setter calls reach only the most
        // recent listener.
        touchListener = new MultiTouchListener(callback);
        touchListener.setTranslateEnabled(translateEnabled);
        touchListener.setRotateEnabled(rotateEnabled);
        touchListener.setScaleEnabled(scaleEnabled);
        return touchListener;
    }

    boolean getTranslateEnabled() {
        return translateEnabled;
    }

    void setTranslateEnabled(boolean enabled) {
        translateEnabled = enabled;
        if (touchListener != null) {
            touchListener.setTranslateEnabled(enabled);
        }
    }

    boolean getRotateEnabled() {
        return rotateEnabled;
    }

    void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
        if (touchListener != null) {
            touchListener.setRotateEnabled(enabled);
        }
    }

    boolean getScaleEnabled() {
        return scaleEnabled;
    }

    void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        if (touchListener != null) {
            touchListener.setScaleEnabled(enabled);
        }
    }

    int getViewVisibility() {
        return viewVisibility;
    }

    void setViewVisibility(int visibility) {
        viewVisibility = visibility;
    }
}
