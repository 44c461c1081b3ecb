/*
 * A mutable two-component float vector whose setters and scale change the instance and return it
 * for chaining, so a caller that needs the old value takes copy() first. Equality is exact on each
 * component, with no tolerance.
 */
package com.talrerel.core.graphics.math.vector.vec2;

import com.talrerel.core.graphics.math.vector.Vector;

public final class Vector22 extends Vector2Base {
    public float x;
    public float y;

    /**
     * The boxed arguments are unboxed when passed to setXY, so a null component throws
     * NullPointerException.
     */
    public Vector22(Float x, Float y) {
        setXY(x, y);
    }

    private Vector22(Float x) {
        this(x, x);
    }

    public Vector22() {
        this(Float.valueOf(0.0f));
    }

    private Vector22(Vector22 other) {
        this(Float.valueOf(other.x), Float.valueOf(other.y));
    }

    public final Vector22 setXY(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public final float dot(float x, float y) {
        // Works on the raw components, e.g. (2,3) with (4,5) gives 8 + 15 = 23.
        return (this.x * x) + (this.y * y);
    }

    /** Multiplies both components by the given factor. */
    public final Vector22 scaleInPlace(float sc) {
        return setXY(this.x * sc, this.y * sc);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            Vector22 other = (Vector22) obj;
            // floatToIntBits makes NaN equal NaN but keeps 0.0f and -0.0f apart.
            if (Float.floatToIntBits(this.x) != Float.floatToIntBits(other.x)) {
                return false;
            }
            if (Float.floatToIntBits(this.y) == Float.floatToIntBits(other.y)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final String toString() {
        return "(" + this.x + "," + this.y + ")";
    }

    @Override
    public final float lengthSquared() {
        return (this.x * this.x) + (this.y * this.y);
    }

    /**
     * Goes through the private copy constructor, giving an independent instance.
     */
    public final Vector22 copy() {
        return new Vector22(this);
    }

    @Override
    public final Vector scale(float sc) {
        // Changes this vector in place, so Vector.withLengthSquared and any other scale call also
        // modify the receiver.
        return scaleInPlace(sc);
    }

    @Override
    public final float distanceSquared(Vector vector) {
        // Throws ClassCastException if the argument is not a Vector22.
        Vector22 other = (Vector22) vector;
        return ((other.x - this.x) * (other.x - this.x)) + ((other.y - this.y) * (other.y - this.y));
    }

    @Override
    public final Vector2Base set(float x, float y) {
        return setXY(x, y);
    }
}
