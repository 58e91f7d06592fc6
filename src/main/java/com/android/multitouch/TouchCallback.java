package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told about every touch event that reaches a {@link MultiTouchListener}, before the listener
 * moves, scales or rotates the view. The editor uses it to select the touched sticker.
 */
public interface TouchCallback {

    /**
     * @param view  The view being touched.
     * @param event The event as the view received it.
     */
    void onViewTouched(View view, MotionEvent event);
}
