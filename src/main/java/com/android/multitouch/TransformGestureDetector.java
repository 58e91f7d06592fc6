/*
 * Turns one view's raw pointer stream into begin, update and end calls for exactly two fingers,
 * tracked by pointer id rather than index. handleTouch keeps a copied reference event and, on each
 * move, recomputes focus, vector and scale against it. The listener decides when that reference
 * advances. Extra fingers are ignored, and lifting a tracked finger ends the gesture while keeping
 * the other as the first finger of the next.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows a two-finger gesture on a view and reports its focus point (the midpoint of the two
 * fingers), the vector between the fingers and the scale factor of their distance. Coordinates
 * are those of the events, i.e. relative to the touched view.
 * <p>
 * Values are measured against the event at the start of the gesture, or against the last event
 * for which {@link TransformGestureListener#onGestureUpdate} returned true.
 */
public class TransformGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private final TransformGestureListener listener;

    private boolean inProgress;
    /**
     * A copy from MotionEvent.obtain, since the framework reuses event objects after dispatch; it
     * is recycled whenever it is replaced or reset.
     */
    private MotionEvent previousEvent;

    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;

    private float focusX;
    private float focusY;
    private float scaleFactor = 1.0f;
    private final Vector2D currentVector = new Vector2D();

    public TransformGestureDetector(TransformGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds one touch event of the view to the detector.
     *
     * @return true while a two-finger gesture is in progress.
     */
    public boolean handleTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new first finger always starts clean, even if an earlier UP or CANCEL was
                // missed.
                reset();
                firstPointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger while a gesture runs changes nothing.
                if (!inProgress && event.getPointerCount() >= 2) {
                    // The first id may be unset or absent, for example when the detector never
                    // received the DOWN; the finger at index 0 then becomes first.
                    if (firstPointerId == INVALID_POINTER_ID
                            || event.findPointerIndex(firstPointerId) == -1) {
                        firstPointerId = event.getPointerId(0);
                    }
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    // This can only match when first was just taken from index 0 and the new
                    // finger is also at index 0; the other of indices 0 and 1 is used instead.
                    if (secondPointerId == firstPointerId) {
                        secondPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                    }
                    previousEvent = MotionEvent.obtain(event);
                    // Measured against a copy of this same event, so onGestureBegin sees a scale
                    // factor of 1.
                    computeValues(event);
                    inProgress = listener.onGestureBegin(view, this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    computeValues(event);
                    // Example: the span is 100 at begin, then 150 and 200 at two moves. If the
                    // listener returns true each time, the factors are 1.5 then 1.33; if false,
                    // 1.5 then 2.0.
                    if (listener.onGestureUpdate(view, this)) {
                        previousEvent.recycle();
                        previousEvent = MotionEvent.obtain(event);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (inProgress) {
                    int liftedId = event.getPointerId(event.getActionIndex());
                    // Only a tracked finger ends the gesture; a third finger lifting is ignored.
                    if (liftedId == firstPointerId || liftedId == secondPointerId) {
                        listener.onGestureEnd(view, this);
                        // The surviving finger becomes first, so another finger going down starts
                        // a new gesture without lifting everything.
                        int remaining = liftedId == firstPointerId ? secondPointerId : firstPointerId;
                        reset();
                        firstPointerId = remaining;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    listener.onGestureEnd(view, this);
                }
                reset();
                break;

            default:
                break;
        }
        // The event that ends a gesture already returns false.
        return inProgress;
    }

    /**
     * Reads both tracked fingers from the event and the previous event. A finger missing from
     * either event leaves the values unchanged.
     */
    private void computeValues(MotionEvent current) {
        int currentFirst = current.findPointerIndex(firstPointerId);
        int currentSecond = current.findPointerIndex(secondPointerId);
        int previousFirst = previousEvent.findPointerIndex(firstPointerId);
        int previousSecond = previousEvent.findPointerIndex(secondPointerId);
        // findPointerIndex returns -1 for an id that is not in the event.
        if (currentFirst < 0 || currentSecond < 0 || previousFirst < 0 || previousSecond < 0) {
            return;
        }
        float x0 = current.getX(currentFirst);
        float y0 = current.getY(currentFirst);
        float dx = current.getX(currentSecond) - x0;
        float dy = current.getY(currentSecond) - y0;
        float previousDx = previousEvent.getX(previousSecond) - previousEvent.getX(previousFirst);
        float previousDy = previousEvent.getY(previousSecond) - previousEvent.getY(previousFirst);

        currentVector.set(dx, dy);
        // The midpoint of the two fingers: first at (100, 200) and second at (300, 400) give
        // vector (200, 200) and focus (200, 300).
        focusX = x0 + dx * 0.5f;
        focusY = y0 + dy * 0.5f;

        double currentSpan = Math.hypot(dx, dy);
        double previousSpan = Math.hypot(previousDx, previousDy);
        // Fingers at the same point in the reference event would divide by zero, so the factor
        // stays 1.
        scaleFactor = previousSpan > 0 ? (float) (currentSpan / previousSpan) : 1.0f;
    }

    private void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        // Focus and vector are not cleared; they keep their last values.
        inProgress = false;
        firstPointerId = INVALID_POINTER_ID;
        secondPointerId = INVALID_POINTER_ID;
        scaleFactor = 1.0f;
    }

    /**
     * True between the second finger going down and one of the two fingers lifting.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * The vector from the first finger to the second in the latest event. The same object is
     * updated in place, so copy it to keep a value.
     */
    public Vector2D getVector() {
        return currentVector;
    }

    /**
     * Distance between the fingers now divided by the distance at the reference event.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Receives the gesture. The default methods do nothing and accept the gesture.
     */
    public static class TransformGestureListener {

        /**
         * @return true to follow the gesture; false ignores it until the fingers go down again.
         */
        public boolean onGestureBegin(View view, TransformGestureDetector detector) {
            return true;
        }

        /**
         * @return true to measure the next update from this event; false keeps measuring from
         * the gesture start.
         */
        public boolean onGestureUpdate(View view, TransformGestureDetector detector) {
            return false;
        }

        public void onGestureEnd(View view, TransformGestureDetector detector) {
        }
    }
}
