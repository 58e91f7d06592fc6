/*
 * Declares one abstract accessor, gestures, and builds every other method as a default that
 * forwards to the returned StickerGestures. An implementing view only supplies that object, and
 * all flags and visibility are read and written there. The touch listener and the getters
 * therefore see the same state. The interface is package-private, so only views in this package
 * implement it.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.views;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;

/**
 * The gesture flags and stored visibility that every sticker view hands to its
 * {@link StickerGestures}, so the text, snap text and image stickers offer them alike.
 */
interface Sticker {

    /**
     * Must return the same object on every call; a new object each time would drop every flag set
     * before.
     */
    StickerGestures gestures();

    /**
     * Creates the touch listener that moves, zooms and rotates this sticker, set up with the
     * current gesture flags. Later flag changes reach it as well.
     */
    default MultiTouchListener createTouchListener(TouchCallback callback) {
        return gestures().createTouchListener(callback);
    }

    default boolean getTranslateEnabled() {
        return gestures().getTranslateEnabled();
    }

    default void setTranslateEnabled(boolean enabled) {
        gestures().setTranslateEnabled(enabled);
    }

    default boolean getRotateEnabled() {
        return gestures().getRotateEnabled();
    }

    default void setRotateEnabled(boolean enabled) {
        gestures().setRotateEnabled(enabled);
    }

    default boolean getScaleEnabled() {
        return gestures().getScaleEnabled();
    }

    default void setScaleEnabled(boolean enabled) {
        gestures().setScaleEnabled(enabled);
    }

    /**
     * The visibility the editor's eye button last chose; see {@link StickerGestures}.
     */
    default int getViewVisibility() {
        return gestures().getViewVisibility();
    }

    default void setViewVisibility(int visibility) {
        gestures().setViewVisibility(visibility);
    }
}
