/*
 * Each setter changes one shared anti-aliased Paint and returns the same builder, so calls chain.
 * build hands out that very Paint, so calling setters after build still alters it. createPattern
 * draws a two-by-two checker tile into a bitmap and wraps it in a repeating shader that pattern()
 * can install.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Builds anti-aliased Paints in one chain, e.g. {@code PaintBuilder.create().color(-1).build()},
 * and the checkerboard pattern drawn under translucent colors.
 */
public class PaintBuilder {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static PaintBuilder create() {
        return new PaintBuilder();
    }

    public PaintBuilder style(Paint.Style style) {
        paint.setStyle(style);
        return this;
    }

    public PaintBuilder strokeWidth(float width) {
        paint.setStrokeWidth(width);
        return this;
    }

    public PaintBuilder color(int color) {
        paint.setColor(color);
        return this;
    }

    /**
     * Fills with the shader instead of a plain color.
     */
    public PaintBuilder pattern(Shader shader) {
        paint.setShader(shader);
        return this;
    }

    public Paint build() {
        return paint;
    }

    /**
     * A repeating grey and white checkerboard whose squares are size / 2 pixels wide.
     */
    public static Shader createPattern(int size) {
        // Size 10 gives 5-pixel squares in a 10x10 tile. Sizes below 2, negatives included, fall
        // to squares of 1, so the bitmap is never zero-sized.
        int square = Math.max(1, size / 2);
        Bitmap bitmap = Bitmap.createBitmap(square * 2, square * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint();
        fill.setColor(0xFFFFFFFF);
        // White fills the whole tile, then grey covers the top-left and bottom-right quarters, so
        // tiling alternates the colors both ways.
        canvas.drawRect(0, 0, square * 2, square * 2, fill);
        fill.setColor(0xFFCCCCCC);
        canvas.drawRect(0, 0, square, square, fill);
        canvas.drawRect(square, square, square * 2, square * 2, fill);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
