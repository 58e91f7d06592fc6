/*
 * Pairs a screen position with an HSV color, so callers can find the point nearest a touch with
 * distanceSquared and derive shades of its color.
 */
package com.allelor.shayari.with.attitude.romance.status.best.love.quotes.dp.maker.colorpicker;

import android.graphics.Color;

public class HsvPoint {
    private int color;
    private float[] hsv = new float[3];
    private float[] hsvScratch;
    private float x;
    private float y;

    public HsvPoint(float x, float y, float[] hsv) {
        update(x, y, hsv);
    }

    public double distanceSquared(float px, float py) {
        double difx = this.x - px;
        double dify = this.y - py;
        // The square root is skipped because comparing squared distances picks the same nearest
        // point.
        return (difx * difx) + (dify * dify);
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public float[] getHsv() {
        return this.hsv;
    }

    /**
     * Returns one reused array, so each call overwrites the result of the previous one.
     */
    public float[] withValue(float value) {
        if (this.hsvScratch == null) {
            this.hsvScratch = this.hsv.clone();
        }
        this.hsvScratch[0] = this.hsv[0];
        this.hsvScratch[1] = this.hsv[1];
        this.hsvScratch[2] = value;
        return this.hsvScratch;
    }

    public void update(float x, float y, float[] hsv) {
        this.x = x;
        this.y = y;
        // The values are copied, so the caller may reuse its array afterwards.
        this.hsv[0] = hsv[0];
        this.hsv[1] = hsv[1];
        this.hsv[2] = hsv[2];
        this.color = Color.HSVToColor(this.hsv);
    }
}
