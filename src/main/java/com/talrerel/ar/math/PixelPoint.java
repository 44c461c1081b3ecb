/*
 * A mutable float vector: set, subtract and normalize change this point and return it so calls can
 * chain, while distance and dot read all three components.
 */
package com.talrerel.ar.math;

/**
 * A point or vector of the sheet detector: image pixels in x and y, sheet and camera coordinates
 * in x, y and z.
 */
public final class PixelPoint {
    public float x;
    public float y;
    public float z;

    public PixelPoint() {
    }

    /**
     * Here z stays 0, and the two-value set keeps whatever z the point already held.
     */
    public PixelPoint(final float x, final float y) {
        this.x = x;
        this.y = y;
    }

    public PixelPoint(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the three values, so the new point can change without touching the other.
     */
    public PixelPoint(final PixelPoint other) {
        this(other.x, other.y, other.z);
    }

    public PixelPoint set(final float x, final float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public PixelPoint set(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Includes z, so two image points with different z values measure farther apart than their
     * pixels.
     */
    public float distance(final PixelPoint other) {
        final float dx = x - other.x;
        final float dy = y - other.y;
        final float dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float dot(final PixelPoint other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public PixelPoint subtract(final PixelPoint other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    /** Scales to unit length; a zero vector stays zero. */
    public PixelPoint normalize() {
        // dot(this) is the squared length; for example, (3, 4, 0) has length 5 and becomes (0.6,
        // 0.8, 0).
        final float length = (float) Math.sqrt(dot(this));
        if (length != 0f) {
            x /= length;
            y /= length;
            z /= length;
        }
        return this;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
