/*
 * Keeps a list of dots, each with its own hue and saturation, rebuilt from the view size and the
 * density. onDraw paints every dot at the shared alpha and value, and a touch picks the nearest
 * dot. Three paths change the selected color: setInitialColor, setValue and touch. Only the last
 * two call the change listener, and lifting the finger reports the color to the selection
 * listener. The size is known only after layout, so the list stays empty until onSizeChanged.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.paint.PaintBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * An HSV color wheel drawn as rings of dots: the angle around the center is the hue and the
 * distance from it the saturation. The value (brightness) and alpha are set separately. Touching
 * a dot selects its color.
 */
public class ColorPickerView extends View {

    /**
     * How the wheel's dots are drawn.
     */
    public enum WheelType {
        CIRCLE
    }

    /**
     * Told the color the user settled on when the finger lifts.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int selectedColor);
    }

    /**
     * Cleared and rebuilt whenever the size or the density changes, and each rebuild also clears
     * the selection ring.
     */
    private final List<HsvPoint> points = new ArrayList<>();
    private final Paint dotPaint = PaintBuilder.create().style(Paint.Style.FILL).build();
    private final Paint ringPaint = PaintBuilder.create().style(Paint.Style.STROKE).color(0xFF333333).build();
    /**
     * Drawn under each dot only while alpha is below 255.
     */
    private final Paint patternPaint = PaintBuilder.create().pattern(PaintBuilder.createPattern(16)).build();

    private WheelType wheelType = WheelType.CIRCLE;
    private int density = 8;
    private float dotRadius;

    private int selectedColor = Color.WHITE;
    /**
     * Alpha and value apply to every dot; hue and saturation come from each dot's position.
     */
    private int alpha = 255;
    private float value = 1f;
    /**
     * Null means no ring is drawn; only a touch sets it.
     */
    private HsvPoint selectedPoint;

    private OnColorSelectedListener onColorSelectedListener;
    private OnColorSelectedListener onColorChangedListener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setWheelType(WheelType wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    /**
     * Number of rings from the center to the rim; at least 2.
     */
    public void setDensity(int density) {
        // A density of 1 would make density - 1 zero in buildPoints' ring spacing.
        this.density = Math.max(2, density);
        buildPoints();
        invalidate();
    }

    /**
     * Selects the color as it is, keeping its alpha and value for the whole wheel.
     */
    public void setInitialColor(int color) {
        selectedColor = color;
        alpha = Color.alpha(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        value = hsv[2];
        // Cleared because the given color need not sit on any dot.
        selectedPoint = null;
        invalidate();
    }

    /**
     * Changes the brightness (0 to 1) of the wheel and of the selected color.
     */
    public void setValue(float value) {
        // Keeps the selected color's hue, saturation and alpha, and replaces only its brightness.
        this.value = value;
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        hsv[2] = value;
        updateSelectedColor(Color.HSVToColor(alpha, hsv));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    /**
     * Told every change of the selected color, while the finger moves or the value changes.
     */
    public void setOnColorChangedListener(OnColorSelectedListener listener) {
        onColorChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square on the smaller side. If one side measures 0, as in 240x0, the larger
        // side is used, giving 240x240.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildPoints();
    }

    /**
     * Lays the dots out in rings; the number of dots on a ring grows with its circumference.
     */
    private void buildPoints() {
        points.clear();
        // Returns with no points before the view has a size.
        float half = Math.min(getWidth(), getHeight()) / 2f;
        if (half <= 0) {
            return;
        }
        // For a 240px view at density 8: half is 120, dotRadius is 120 / 16 = 7.5 and maxRadius is
        // 120 - 11.25 = 108.75.
        dotRadius = half / (density * 2f);
        float maxRadius = half - dotRadius * 1.5f;
        float[] hsv = {0f, 0f, 1f};
        for (int ring = 0; ring < density; ring++) {
            // Rings are evenly spaced from 0 at the center to maxRadius, so ring 0 is the single
            // center dot.
            float ringRadius = maxRadius * ring / (density - 1);
            // Circumference divided by 2.4 dot radii, truncated. In the example, the outer ring
            // gives 683.3 / 18, about 37.96, so 37 dots; ring 1 (radius 15.54) gives 5 dots.
            int count = ring == 0 ? 1 : (int) (2 * Math.PI * ringRadius / (dotRadius * 2.4f));
            for (int i = 0; i < count; i++) {
                // Odd rings are turned by half a step, so the dots on neighbouring rings are
                // staggered.
                double angle = 2 * Math.PI * i / count + (ring % 2 == 0 ? 0 : Math.PI / count);
                float x = half + (float) (ringRadius * Math.cos(angle));
                float y = half + (float) (ringRadius * Math.sin(angle));
                // Hue is the angle in degrees, kept within 0 to 360.
                hsv[0] = (float) ((Math.toDegrees(angle) + 360) % 360);
                // Saturation is 0 at the center and 1 on the outer ring.
                hsv[1] = ringRadius / maxRadius;
                points.add(new HsvPoint(x, y, hsv));
            }
        }
        // The ring's stroke is a third of the dot radius.
        ringPaint.setStrokeWidth(dotRadius / 3f);
        selectedPoint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HsvPoint point : points) {
            if (alpha < 255) {
                canvas.drawCircle(point.getX(), point.getY(), dotRadius, patternPaint);
            }
            dotPaint.setColor(Color.HSVToColor(alpha, point.withValue(value)));
            canvas.drawCircle(point.getX(), point.getY(), dotRadius, dotPaint);
        }
        if (selectedPoint != null) {
            // The ring is drawn 1.2 dot radii out, around the dot.
            canvas.drawCircle(selectedPoint.getX(), selectedPoint.getY(), dotRadius * 1.2f, ringPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Any touch snaps to the closest dot, even one far outside the wheel. With no
                // points yet, nothing changes.
                HsvPoint nearest = findNearest(event.getX(), event.getY());
                if (nearest != null) {
                    selectedPoint = nearest;
                    updateSelectedColor(Color.HSVToColor(alpha, nearest.withValue(value)));
                    invalidate();
                }
                // Returning true keeps the MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                if (onColorSelectedListener != null) {
                    // Reports the current color even when this touch did not change it.
                    onColorSelectedListener.onColorSelected(selectedColor);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private HsvPoint findNearest(float x, float y) {
        HsvPoint nearest = null;
        double best = Double.MAX_VALUE;
        for (HsvPoint point : points) {
            // Squared distance gives the same ordering without a square root. On a tie, the
            // earlier dot is kept.
            double distance = point.distanceSquared(x, y);
            if (distance < best) {
                best = distance;
                nearest = point;
            }
        }
        return nearest;
    }

    private void updateSelectedColor(int color) {
        selectedColor = color;
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorSelected(color);
        }
    }
}
