/*
 * An RGBA color held as four mutable floats and treated as a four-component vector, so length and
 * distance include alpha. It can be built from boxed components or unpacked from a packed ARGB
 * int.
 */
package com.talrerel.core.graphics.math.vector.vec4;

import com.talrerel.core.graphics.math.vector.Vector;

public final class Color2 extends Vector4Base {
    public float alpha;
    public float blue;
    public float green;
    public float red;

    /**
     * The Float arguments are unboxed on the call to set, so a null component throws
     * NullPointerException.
     */
    public Color2(Float red, Float green, Float blue, Float alpha) {
        set(red, green, blue, alpha);
    }

    /** Unpacks an ARGB int into components in the range [0, 1]. */
    public Color2(int argb) {
        // The unsigned shift keeps alpha non-negative when the top bit is set; e.g. 0x80FF0000
        // gives alpha 128/255 ≈ 0.502, red 1, green 0, blue 0.
        this.alpha = ((~0xffffff & argb) >>> 24) / 255.0f;
        this.red = ((0xff0000 & argb) >>> 16) / 255.0f;
        this.green = ((0xff00 & argb) >>> 8) / 255.0f;
        this.blue = (argb & 0xff) / 255.0f;
    }

    public Color2() {
    }

    public final Color2 set(float red, float green, float blue, float alpha) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    public final Color2 set(Color2 c) {
        return set(c.red, c.green, c.blue, c.alpha);
    }

    @Override
    public final float lengthSquared() {
        return (this.alpha * this.alpha) + (this.red * this.red) + (this.green * this.green) + (this.blue * this.blue);
    }

    public final Color2 copy() {
        return new Color2(Float.valueOf(this.red), Float.valueOf(this.green), Float.valueOf(this.blue), Float.valueOf(this.alpha));
    }

    @Override
    public final Vector scale(float sc) {
        // Alpha is scaled too, so scale(0.5f) on opaque white gives (0.5, 0.5, 0.5, 0.5).
        return set(this.red * sc, this.green * sc, this.blue * sc, this.alpha * sc);
    }

    @Override
    public final float distanceSquared(Vector vector) {
        Color2 other = (Color2) vector;
        return ((this.alpha - other.alpha) * (this.alpha - other.alpha)) + ((this.red - other.red) * (this.red - other.red)) + ((this.green - other.green) * (this.green - other.green)) + ((this.blue - other.blue) * (this.blue - other.blue));
    }
}
