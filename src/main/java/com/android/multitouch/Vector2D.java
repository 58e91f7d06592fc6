/*
 * A mutable pair of floats with copy setters and a static angle helper.
 */
package com.android.multitouch;

/**
 * A two-dimensional vector, such as the span between two fingers.
 */
public class Vector2D {

    public float x;
    public float y;

    public Vector2D() {
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vector2D other) {
        set(other.x, other.y);
    }

    /**
     * Signed angle in degrees that turns the direction of vector1 into that of vector2; lengths
     * do not matter. Example: (1, 0) to (0, 1) gives 90.
     */
    public static float angleBetween(Vector2D vector1, Vector2D vector2) {
        // Each atan2 lies between -180 and 180, so the difference spans -360 to 360: going from
        // 170 degrees to -170 gives -340, not 20.
        double radians = Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x);
        return (float) Math.toDegrees(radians);
    }
}
