/*
 * Paints the drawable's color as a disc over a pattern, with a white ring around it, all sized
 * from the canvas width. setColor repaints at once through invalidateSelf.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.paint.PaintBuilder;

public class CircleColorDrawable extends ColorDrawable {
    private Paint fillPaint;
    private Paint patternPaint;
    private Paint strokePaint;
    private float strokeWidth;

    public CircleColorDrawable() {
        this.strokePaint = PaintBuilder.create().style(Paint.Style.STROKE).strokeWidth(this.strokeWidth).color(-1).build();
        this.fillPaint = PaintBuilder.create().style(Paint.Style.FILL).color(0).build();
        this.patternPaint = PaintBuilder.create().pattern(PaintBuilder.createPattern(16)).build();
    }

    public CircleColorDrawable(int color) {
        super(color);
        this.strokePaint = PaintBuilder.create().style(Paint.Style.STROKE).strokeWidth(this.strokeWidth).color(-1).build();
        this.fillPaint = PaintBuilder.create().style(Paint.Style.FILL).color(0).build();
        this.patternPaint = PaintBuilder.create().pattern(PaintBuilder.createPattern(16)).build();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(0);
        float half = ((float) canvas.getWidth()) / 2.0f;
        // The ring's width is one twelfth of the radius. A 120-pixel canvas gives half 60 and a
        // stroke of 5, so the disc radius is 52.5 and the ring, centred at 55, spans 52.5 to 57.5
        // and meets the disc edge.
        this.strokeWidth = half / 12.0f;
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.fillPaint.setColor(getColor());
        // The pattern is drawn beneath the fill, so a partly transparent color lets the pattern
        // show through.
        canvas.drawCircle(half, half, half - (this.strokeWidth * 1.5f), this.patternPaint);
        canvas.drawCircle(half, half, half - (this.strokeWidth * 1.5f), this.fillPaint);
        canvas.drawCircle(half, half, half - this.strokeWidth, this.strokePaint);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Without invalidating, the new color would appear only on the next redraw triggered
        // elsewhere.
        invalidateSelf();
    }
}
