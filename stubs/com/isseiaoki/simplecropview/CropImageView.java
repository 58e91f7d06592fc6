// Stand-in for SimpleCropView's CropImageView: an ImageView that shows a bitmap with a crop frame
// of the chosen ratio, lets the frame be moved and resized by touch, rotates the image in steps
// of 90 degrees and cuts the framed part out of the bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {

    /** Frame shapes; each fixed ratio is width:height. FREE keeps whatever shape the user drags. */
    public enum CropMode {
        /**
         * This stub has six frame modes; SimpleCropView's own CropMode also offers others, such as
         * FIT_IMAGE, CUSTOM, CIRCLE and CIRCLE_SQUARE.
         */
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    /** When the handles or the guide lines are drawn. */
    public enum ShowMode {SHOW_ALWAYS, SHOW_ON_TOUCH}

    /** Rotation steps; positive is clockwise, M90 is 90 degrees counter-clockwise. */
    public enum RotateDegrees {
        /**
         * This stub can turn the image only a quarter turn either way; SimpleCropView's own
         * RotateDegrees also has 180 and 270 degree steps in both directions.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final int MAX_DECODE_SIZE = 2048;
    private static final float HANDLE_RADIUS_DP = 8f;
    private static final float TOUCH_SLOP_DP = 24f;
    private static final float MIN_FRAME_DP = 40f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private Bitmap source;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    /** The crop frame in the bitmap's own pixels. */
    private final RectF frame = new RectF();
    /** Where the bitmap is drawn in the view, and its scale from bitmap to view pixels. */
    private final RectF imageRect = new RectF();
    private float scale = 1f;

    private boolean touching;
    private boolean moving;
    /** The corner being dragged: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom, -1 none. */
    private int corner = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        overlayPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(density);
        handlePaint.setColor(Color.WHITE);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        super.setImageBitmap(bitmap);
        resetFrame();
        invalidate();
    }

    /** Turns the image itself; the frame is laid out anew for the turned image. */
    public void rotateImage(RotateDegrees degrees) {
        if (source == null)
            return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }

    /**
     * Decodes the Uri through the ContentResolver on a background thread (sampled down to at most
     * 2048 pixels a side), then shows it and reports to the callback on the main thread.
     */
    public void loadAsync(final Uri uri, final LoadCallback callback) {
        new Thread(() -> {
            try {
                final Bitmap bitmap = decode(uri);
                mainHandler.post(() -> {
                    setImageBitmap(bitmap);
                    if (callback != null)
                        callback.onSuccess();
                });
            } catch (final Throwable t) {
                mainHandler.post(() -> {
                    if (callback != null)
                        callback.onError(t);
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE)
            options.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null)
            throw new IllegalArgumentException("Cannot decode " + uri);
        return bitmap;
    }

    /** Returns the framed part of the (rotated) image as a new bitmap, or null with no image. */
    public Bitmap getCroppedBitmap() {
        if (source == null)
            return null;
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int right = Math.min(source.getWidth(), Math.round(frame.right));
        int bottom = Math.min(source.getHeight(), Math.round(frame.bottom));
        return Bitmap.createBitmap(source, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /** The largest frame of the mode's ratio that fits the image, centred on it. */
    private void resetFrame() {
        if (source == null) {
            frame.setEmpty();
            return;
        }
        float w = source.getWidth();
        float h = source.getHeight();
        float frameW = w;
        float frameH = h;
        if (cropMode.ratioX > 0) {
            float ratio = (float) cropMode.ratioX / cropMode.ratioY;
            if (w / h > ratio)
                frameW = h * ratio;
            else
                frameH = w / ratio;
        }
        frame.set((w - frameW) / 2f, (h - frameH) / 2f, (w + frameW) / 2f, (h + frameH) / 2f);
    }

    private void layoutImage() {
        float viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(viewW / source.getWidth(), viewH / source.getHeight());
        if (scale <= 0)
            scale = 1f;
        float drawW = source.getWidth() * scale;
        float drawH = source.getHeight() * scale;
        float left = getPaddingLeft() + (viewW - drawW) / 2f;
        float top = getPaddingTop() + (viewH - drawH) / 2f;
        imageRect.set(left, top, left + drawW, top + drawH);
    }

    private RectF frameOnScreen() {
        return new RectF(imageRect.left + frame.left * scale, imageRect.top + frame.top * scale,
                imageRect.left + frame.right * scale, imageRect.top + frame.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null)
            return;
        layoutImage();
        canvas.drawBitmap(source, null, imageRect, bitmapPaint);
        RectF f = frameOnScreen();
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        shade.addRect(f, Path.Direction.CW);
        canvas.drawPath(shade, overlayPaint);
        canvas.drawRect(f, framePaint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3f;
                float y = f.top + f.height() * i / 3f;
                canvas.drawLine(x, f.top, x, f.bottom, guidePaint);
                canvas.drawLine(f.left, y, f.right, y, guidePaint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            float r = HANDLE_RADIUS_DP * density;
            canvas.drawCircle(f.left, f.top, r, handlePaint);
            canvas.drawCircle(f.right, f.top, r, handlePaint);
            canvas.drawCircle(f.left, f.bottom, r, handlePaint);
            canvas.drawCircle(f.right, f.bottom, r, handlePaint);
        }
    }

    /** A drag near a corner resizes the frame (keeping the ratio), a drag inside it moves it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null || getWidth() == 0)
            return false;
        layoutImage();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = frameOnScreen();
                float slop = TOUCH_SLOP_DP * density;
                float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.left, f.bottom}, {f.right, f.bottom}};
                corner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) <= slop && Math.abs(y - corners[i][1]) <= slop) {
                        corner = i;
                        break;
                    }
                }
                moving = corner < 0 && f.contains(x, y);
                touching = true;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (moving)
                    moveFrame((x - lastX) / scale, (y - lastY) / scale);
                else if (corner >= 0)
                    dragCorner((x - imageRect.left) / scale, (y - imageRect.top) / scale);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                moving = false;
                corner = -1;
                invalidate();
                return true;
        }
        return true;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(source.getWidth() - frame.right, dx));
        dy = Math.max(-frame.top, Math.min(source.getHeight() - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /** Moves the dragged corner to the point (bitmap pixels); the opposite corner stays put. */
    private void dragCorner(float px, float py) {
        px = Math.max(0, Math.min(source.getWidth(), px));
        py = Math.max(0, Math.min(source.getHeight(), py));
        boolean right = corner == 1 || corner == 3;
        boolean bottom = corner == 2 || corner == 3;
        float anchorX = right ? frame.left : frame.right;
        float anchorY = bottom ? frame.top : frame.bottom;
        float w = right ? px - anchorX : anchorX - px;
        float h = bottom ? py - anchorY : anchorY - py;
        if (cropMode.ratioX > 0) {
            float ratio = (float) cropMode.ratioX / cropMode.ratioY;
            if (w / ratio > h)
                w = h * ratio;
            else
                h = w / ratio;
        }
        float min = MIN_FRAME_DP * density / scale;
        if (w < min || h < min)
            return;
        frame.left = right ? anchorX : anchorX - w;
        frame.right = right ? anchorX + w : anchorX;
        frame.top = bottom ? anchorY : anchorY - h;
        frame.bottom = bottom ? anchorY + h : anchorY;
    }
}
