/*
 * Keeps three kinds of bitmap in step. An unchanging copy acts as the restore brush's shader. The
 * working copy is drawn on through workCanvas and is what the ImageView shows. Full copies are
 * held as snapshots in the undo and redo stacks. setImageBitmap must come first; until then
 * touches return false. A touch is mapped from view to bitmap pixels before editing, while the
 * cursor is drawn in view pixels over the shown image.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.util.Logger;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Shows a bitmap and edits a copy of it under the finger. Mode 101 erases a round brush along the
 * finger's path, mode 102 paints the original pixels back, mode 103 erases, on touch, every pixel
 * connected to the touched one whose colour is within the threshold of it, and mode 0 takes no
 * touches (the parent moves and zooms). The brush sits offset pixels above the finger, and the
 * radius and offset are divided by the zoom so they keep their size on screen. Every touch that
 * edits saves a snapshot first, so it can be undone and redone.
 */
public class EraserView extends ImageView {

    private static final int MODE_ZOOM = 0;
    private static final int MODE_MANUAL = 101;
    private static final int MODE_RESTORE = 102;
    private static final int MODE_AUTO = 103;

    /** Told whenever undo or redo becomes possible or impossible; may be called on any thread. */
    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enable);

        void onRedoStateChanged(boolean enable);
    }

    private Bitmap original;
    private Bitmap working;
    private Canvas workCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each entry is a full ARGB_8888 copy at 4 bytes a pixel; a 1000x1000 image takes about 4 MB
     * per entry.
     */
    private final Deque<Bitmap> undoStack = new ArrayDeque<>();
    private final Deque<Bitmap> redoStack = new ArrayDeque<>();
    private UndoRedoListener undoRedoListener;

    private int eraseMode = MODE_ZOOM;
    private boolean eraseEnabled;
    /**
     * Measured in screen pixels, and divided by zoom before use.
     */
    private int offsetErase = 200;
    private int radiusErase = 30;
    private int threshold = 30;
    private float zoom = 1f;

    /**
     * touchX and touchY are in view pixels for the cursor; lastX and lastY are in bitmap pixels
     * for joining strokes.
     */
    private boolean touching;
    private float touchX, touchY;
    private float lastX, lastY;

    public EraserView(Context context) {
        super(context);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        restorePaint.setStyle(Paint.Style.STROKE);
        restorePaint.setStrokeCap(Paint.Cap.ROUND);
        restorePaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3f);
        cursorPaint.setColor(Color.RED);
    }

    /** Keeps the bitmap as the original and edits a mutable copy of it; the history is cleared. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // bm must not be null. original is immutable; working is mutable so workCanvas can draw on
        // it.
        original = bm.copy(Bitmap.Config.ARGB_8888, false);
        working = bm.copy(Bitmap.Config.ARGB_8888, true);
        workCanvas = new Canvas(working);
        // Both bitmaps share size and origin, so the shader samples the original pixel at the same
        // spot. With SRC, restored pixels replace the working ones, alpha included.
        restorePaint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        undoStack.clear();
        redoStack.clear();
        // The listener is not told here that the history was cleared.
        super.setImageBitmap(working);
    }

    public void setEraseMode(int mode) {
        eraseMode = mode;
    }

    public int getEraseMode() {
        return eraseMode;
    }

    public void setEraseEnabled(boolean enabled) {
        eraseEnabled = enabled;
    }

    public void setOffsetErase(int offset) {
        offsetErase = offset;
    }

    public int getOffsetErase() {
        return offsetErase;
    }

    public void setRadius(int radius) {
        radiusErase = radius;
    }

    public int getRadiusErase() {
        return radiusErase;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getThreshold() {
        return threshold;
    }

    /** The parent's scale, so the brush keeps its size on screen while zoomed. */
    public void setZoom(float zoom) {
        // Zero or a negative value falls back to 1.
        this.zoom = zoom > 0 ? zoom : 1f;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    /** A copy of the edited bitmap, erased pixels transparent. */
    public Bitmap getFinalBitmap() {
        return working == null ? null : working.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void undo() {
        if (undoStack.isEmpty())
            return;
        // The current state moves to redo before the undo snapshot replaces it.
        redoStack.push(working.copy(Bitmap.Config.ARGB_8888, false));
        replaceWorking(undoStack.pop());
        notifyUndoRedo();
    }

    public void redo() {
        if (redoStack.isEmpty())
            return;
        undoStack.push(working.copy(Bitmap.Config.ARGB_8888, false));
        replaceWorking(redoStack.pop());
        notifyUndoRedo();
    }

    private void replaceWorking(Bitmap snapshot) {
        // Cleared first because drawBitmap with no paint blends over what is there; without it,
        // the current pixels would stay where the snapshot is transparent.
        working.eraseColor(Color.TRANSPARENT);
        workCanvas.drawBitmap(snapshot, 0, 0, null);
        invalidate();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!undoStack.isEmpty());
            undoRedoListener.onRedoStateChanged(!redoStack.isEmpty());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event to the parent, as in mode 0.
        if (!eraseEnabled || working == null || eraseMode == MODE_ZOOM)
            return false;
        touchX = event.getX();
        touchY = event.getY();
        // The view's own coordinates are mapped back through the image matrix to bitmap pixels.
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // Padding is removed because the image matrix works inside the content area. The offset is
        // divided by zoom: 200 at zoom 2 is 100 view pixels, which is 200 on screen after the
        // parent's scale.
        float[] point = {touchX - getPaddingLeft(), touchY - offsetErase / zoom - getPaddingTop()};
        inverse.mapPoints(point);
        // mapRadius turns view pixels into bitmap pixels. With the image shown at half size and
        // zoom 1, a radius of 30 becomes 60 bitmap pixels.
        float radius = inverse.mapRadius(radiusErase / zoom);
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    // The snapshot comes before any edit. Mode 103 pushes one even when the tap
                    // lands on a transparent pixel and nothing changes.
                    undoStack.push(working.copy(Bitmap.Config.ARGB_8888, false));
                    redoStack.clear();
                    if (eraseMode == MODE_AUTO)
                        floodErase((int) point[0], (int) point[1]);
                    else
                        stroke(point[0], point[1], point[0], point[1], radius);
                    lastX = point[0];
                    lastY = point[1];
                    notifyUndoRedo();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The fill runs only on DOWN; moving the finger in mode 103 only tracks the
                    // position.
                    if (eraseMode != MODE_AUTO)
                        stroke(lastX, lastY, point[0], point[1], radius);
                    lastX = point[0];
                    lastY = point[1];
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
            }
        } catch (Exception e) {
            // A failed edit is logged, and the event is still consumed and the view redrawn.
            Logger.logException(e);
        }
        invalidate();
        return true;
    }

    /** Erases (101) or restores from the original (102) a round brush from one point to another. */
    private void stroke(float x0, float y0, float x1, float y1, float radius) {
        // Does nothing in mode 103.
        if (eraseMode != MODE_RESTORE && eraseMode != MODE_MANUAL)
            return;
        Paint paint = eraseMode == MODE_RESTORE ? restorePaint : erasePaint;
        // The stroke width is the diameter, so a line is as wide as the round brush.
        paint.setStrokeWidth(radius * 2);
        // A single point is drawn as a filled circle. The style is set back so later lines stay
        // strokes.
        if (x0 == x1 && y0 == y1) {
            paint.setStyle(Paint.Style.FILL);
            workCanvas.drawCircle(x1, y1, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
        } else {
            workCanvas.drawLine(x0, y0, x1, y1, paint);
        }
    }

    /**
     * Makes transparent the touched pixel and every pixel joined to it (4-neighbours) whose red,
     * green and blue each differ from the touched colour by at most the threshold. Already
     * transparent pixels stop the fill.
     */
    private void floodErase(int x, int y) {
        int width = working.getWidth();
        int height = working.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height)
            return;
        // Reads the whole bitmap once, edits the array and writes it back once at the end.
        int[] pixels = new int[width * height];
        working.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        if (Color.alpha(seed) == 0)
            return;
        // The start pixel is cleared before it is pushed, and each neighbour is cleared as it is
        // pushed. Transparent pixels fail isSimilar, so every pixel is pushed at most once and
        // width * height slots always suffice.
        int[] stack = new int[width * height];
        int top = 0;
        stack[top++] = y * width + x;
        pixels[y * width + x] = Color.TRANSPARENT;
        while (top > 0) {
            int index = stack[--top];
            int px = index % width;
            int py = index / width;
            // -1 marks a neighbour outside the bitmap. Checking px stops index - 1 from wrapping
            // to the end of the row above.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1,
                    py > 0 ? index - width : -1, py < height - 1 ? index + width : -1};
            for (int n : neighbours) {
                if (n >= 0 && isSimilar(pixels[n], seed)) {
                    pixels[n] = Color.TRANSPARENT;
                    stack[top++] = n;
                }
            }
        }
        working.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private boolean isSimilar(int colour, int seed) {
        // With threshold 30 and a seed of (200, 100, 50), the colour (225, 80, 50) passes, while
        // (235, 100, 50) fails because 35 > 30. A neighbour's alpha matters only when it is 0.
        return Color.alpha(colour) != 0
                && Math.abs(Color.red(colour) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(colour) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(colour) - Color.blue(seed)) <= threshold;
    }

    /** Draws the brush outline where it acts while a finger is down. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touching && eraseEnabled && eraseMode != MODE_ZOOM) {
            // Mode 103 shows a small fixed mark instead of the brush size.
            float radius = eraseMode == MODE_AUTO ? 10f / zoom : radiusErase / zoom;
            // Drawn in view pixels at the same offset the touch mapping uses, so it sits where the
            // edit happens.
            canvas.drawCircle(touchX, touchY - offsetErase / zoom, radius, cursorPaint);
        }
    }
}
