package com.talrerel.core.graphics.math.vector.vec4;

import com.talrerel.core.graphics.math.vector.Vector;

/**
 * Stores colour channels as floats, with alpha included in length and distance calculations like
 * the other channels.
 */
public final class Color extends Vector4Base {
    public float alpha;
    public float blue;
    public float green;
    public float red;

    /**
     * The boxed arguments are unboxed, so a null argument throws NullPointerException.
     */
    public Color(Float alpha, Float red, Float green, Float blue) {
        set(alpha, red, green, blue);
    }

    /** Unpacks an ARGB int into components in the range [0, 1]. */
    public Color(int argb) {
        // The top byte is masked off and shifted down unsigned, so alpha never goes negative. For
        // example, 0x80FF0000 gives alpha 128/255 ≈ 0.502, red 1, green 0 and blue 0.
        this.alpha = ((~0xffffff & argb) >>> 24) / 255.0f;
        this.red = ((0xff0000 & argb) >>> 16) / 255.0f;
        this.green = ((0xff00 & argb) >>> 8) / 255.0f;
        this.blue = (argb & 0xff) / 255.0f;
    }

    public Color() {
    }

    public final Color set(float alpha, float red, float green, float blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    public final Color set(Color c) {
        return set(c.alpha, c.red, c.green, c.blue);
    }

    @Override
    public final float lengthSquared() {
        // All four channels, including alpha, contribute to the length.
        return (this.alpha * this.alpha) + (this.red * this.red) + (this.green * this.green) + (this.blue * this.blue);
    }

    public final Color copy() {
        return new Color(Float.valueOf(this.alpha), Float.valueOf(this.red), Float.valueOf(this.green), Float.valueOf(this.blue));
    }

    @Override
    public final Vector scale(float sc) {
        // This mutates the receiver and returns it.
        return set(this.alpha * sc, this.red * sc, this.green * sc, this.blue * sc);
    }

    @Override
    public final float distanceSquared(Vector vector) {
        Color other = (Color) vector;
        return ((this.alpha - other.alpha) * (this.alpha - other.alpha)) + ((this.red - other.red) * (this.red - other.red)) + ((this.green - other.green) * (this.green - other.green)) + ((this.blue - other.blue) * (this.blue - other.blue));
    }
}
