/*
 * Draws a 90 degree arc whose start angle comes from the uptime clock at every draw. While
 * running, it animates by scheduling itself through its Drawable callback every 16 ms. start and
 * stop switch both the running flag and the schedule. run invalidates the drawable and, while
 * still running, queues the next frame.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The loading spinner of the app's progress dialogs: a quarter arc that turns once a second.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {

    private static final long FRAME_MILLIS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running;

    public ProgressDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFF4081);
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is a tenth of the smaller side, at least 4px: 48px bounds give 4.8, and 20px
        // bounds give 4.
        float stroke = Math.max(4f, Math.min(getBounds().width(), getBounds().height()) / 10f);
        paint.setStrokeWidth(stroke);
        arcBounds.set(getBounds());
        // Inset by the full stroke width so the stroke and its round caps stay inside the bounds.
        arcBounds.inset(stroke, stroke);
        // One turn each 1000 ms. For example, an uptime of 12250 ms leaves 250, which gives 90
        // degrees.
        float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
        canvas.drawArc(arcBounds, angle, 90f, false, paint);
    }

    @Override
    public void start() {
        // The guard keeps a second start from queuing a second chain of frames.
        if (!running) {
            running = true;
            // scheduleSelf does nothing while the drawable has no callback, so frames start only
            // once a callback is set.
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
        // Checked after invalidating so that stop ends the chain at the next frame.
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MILLIS);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
