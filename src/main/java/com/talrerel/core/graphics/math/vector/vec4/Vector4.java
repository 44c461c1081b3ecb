/*
 * A mutable four-float vector whose generic parameter lets set, normalize and the in-place scale
 * return the concrete subtype for chaining; Quaternion2 builds on it. Equality needs the exact
 * same runtime class, so a Vector4 and a Quaternion2 with equal components are not equal.
 */
package com.talrerel.core.graphics.math.vector.vec4;

import com.talrerel.core.graphics.math.vector.Vector;

public class Vector4<C extends Vector4<C>> extends Vector4Base {
    public float w;
    public float x;
    public float y;
    public float z;

    public Vector4(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public Vector4(Vector4<C> other) {
        this(other.x, other.y, other.z, other.w);
    }

    public Vector4() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public final C set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        // Unchecked cast; it holds when a subclass passes itself as C, as Quaternion2 does.
        return (C) this;
    }

    private float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public final C normalize() {
        float len = length();
        // A zero vector is left unchanged; e.g. (0, 0, 0, 2) has length 2 and becomes (0, 0, 0,
        // 1).
        if (len != 0.0f) {
            set(this.x / len, this.y / len, this.z / len, this.w / len);
        }
        return (C) this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            Vector4 other = (Vector4) obj;
            // Comparing float bits makes NaN equal NaN while 0.0f and -0.0f differ.
            if (Float.floatToIntBits(this.x) != Float.floatToIntBits(other.x)) {
                return false;
            }
            if (Float.floatToIntBits(this.y) != Float.floatToIntBits(other.y)) {
                return false;
            }
            if (Float.floatToIntBits(this.z) != Float.floatToIntBits(other.z)) {
                return false;
            }
            if (Float.floatToIntBits(this.w) == Float.floatToIntBits(other.w)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public String toString() {
        return "(" + this.x + "," + this.y + "," + this.z + "," + this.w + ")";
    }

    @Override
    public final float lengthSquared() {
        return (this.x * this.x) + (this.y * this.y) + (this.z * this.z) + (this.w * this.w);
    }

    @Override
    public Vector scale(float sc) {
        // Changes this instance in place and returns it.
        return set(this.x * sc, this.y * sc, this.z * sc, this.w * sc);
    }

    @Override
    public float distanceSquared(Vector other) {
        // Throws ClassCastException unless the argument is a Vector4 or a subclass of it.
        Vector4 v2 = (Vector4) other;
        return ((v2.x - this.x) * (v2.x - this.x)) + ((v2.y - this.y) * (v2.y - this.y)) + ((v2.z - this.z) * (v2.z - this.z)) + ((v2.w - this.w) * (v2.w - this.w));
    }
}
