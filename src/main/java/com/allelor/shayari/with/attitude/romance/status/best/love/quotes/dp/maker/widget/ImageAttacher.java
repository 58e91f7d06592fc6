/*
 * Draws the image through a matrix built from two parts: baseMatrix fits the drawable into the
 * padded view by scaleType, and suppMatrix holds the user's zoom and pan. Touches only edit
 * suppMatrix. applyMatrix then multiplies base by supp, pulls the result back so no gap shows at
 * the edges, and hands it to the view. A layout change or update() rebuilds the fit and discards
 * the zoom.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.widget;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

/**
 * Adds pinch-zoom, drag and double-tap zoom to an ImageView. The view is switched to a matrix
 * scale type; the chosen scale type only decides how the image first fits the view. Call
 * update() after a new drawable is set, then resetScale() to show it unzoomed.
 */
public class ImageAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    /**
     * Zoom on top of the fit stays within 1 to 4; a double tap steps from 1 to 2 to 4 and back to
     * 1.
     */
    private static final float MAX_SCALE = 4.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public ImageAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The image must draw through setImageMatrix, which only takes effect under the MATRIX
        // scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float scale = getScale();
                        // Returning false leaves the event unconsumed, so the detector keeps
                        // accumulating span instead of treating this bad factor as a step.
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        // Lets a pinch zoom in only while below 4 and zoom out only while above 1;
                        // at 4 a spreading pinch is ignored, but a closing one applies.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                            // Clamps a step that would cross a limit: scale 3.5 with factor 1.5
                            // gives 5.25, clamped to 4, so suppMatrix is scaled by 4 / 3.5 around
                            // the focus.
                            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                            suppMatrix.postScale(target / scale, target / scale,
                                    detector.getFocusX(), detector.getFocusY());
                            applyMatrix();
                        }
                        // Returning true even at a limit consumes the motion, so reversing the
                        // pinch responds at once instead of first undoing ignored span.
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        // dx and dy run from the new position back to the previous one, so they
                        // are negated to move the image with the finger.
                        suppMatrix.postTranslate(-dx, -dy);
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Chooses by the current scale: below 2 goes to 2, from 2 up to below 4
                        // goes to 4, and 4 returns to 1. The zoom is always around the tapped
                        // point.
                        float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                        suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                        applyMatrix();
                        return true;
                    }
                });
        // Fits the image at once if the view already has a drawable and a size; otherwise base
        // stays identity until a layout change rebuilds it.
        update();
    }

    /**
     * Sets how the image first fits the view (FIT_CENTER, CENTER_INSIDE, CENTER_CROP, ...).
     * MATRIX is not accepted, as the attacher owns the matrix.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    /**
     * Recomputes the fit from the view's current drawable and size. Call after the drawable changed.
     */
    public void update() {
        try {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            updateBaseMatrix();
            applyMatrix();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Drops any zoom and drag, so the image shows as first fitted.
     */
    public void resetScale() {
        suppMatrix.reset();
        applyMatrix();
    }

    /**
     * The zoom on top of the fitted image: 1 when not zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // suppMatrix only ever receives uniform scales and translations here, so the skew term is
        // 0 and this is its x scale; after reset it is 1.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (v.getParent() != null) {
            // Once zoomed past 1, the parent is asked not to take over the drag, so panning
            // reaches this view; at 1 the parent may intercept.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // The scale detector runs first, so isInProgress is current when onScroll checks it. The
        // gesture call sits left of || so it always runs.
        handled = gestureDetector.onTouchEvent(event) || handled;
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix();
            applyMatrix();
        }
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Before layout the view is 0 wide, and some drawables report -1 for their intrinsic size;
        // both matrices then stay identity.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;
        if (scaleType == ImageView.ScaleType.CENTER) {
            baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // The larger ratio covers the view and overflows one axis: 200x100 in 400x300 gives
            // ratios 2 and 3, so scale 3 makes 600x300, shifted by (-100, 0).
            float scale = Math.max(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // Like a fit, but ratios above 1 are capped at 1, so a small drawable keeps its size
            // and is centred.
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        } else {
            RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            Matrix.ScaleToFit fit = Matrix.ScaleToFit.CENTER;
            if (scaleType == ImageView.ScaleType.FIT_START) {
                fit = Matrix.ScaleToFit.START;
            } else if (scaleType == ImageView.ScaleType.FIT_END) {
                fit = Matrix.ScaleToFit.END;
            } else if (scaleType == ImageView.ScaleType.FIT_XY) {
                fit = Matrix.ScaleToFit.FILL;
            }
            baseMatrix.setRectToRect(src, dst, fit);
        }
    }

    // Keeps the zoomed image over the view (centred when smaller) and shows the combined matrix.
    private void applyMatrix() {
        Drawable drawable = imageView.getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // An image narrower than the view is centred; a wider one may not leave a gap. In a
            // 400-wide view, bounds from 50 to 850 shift by -50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix, not only drawMatrix, so the next gesture starts
            // from the bounded position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        imageView.setImageMatrix(drawMatrix);
    }
}
