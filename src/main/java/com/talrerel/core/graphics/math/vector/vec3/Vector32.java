/*
 * A mutable three-component float vector for geometry, with in-place arithmetic, cross product,
 * normalisation, and rotation by either a quaternion or an axis-angle matrix. Almost every
 * operation writes through setXYZ and returns this, so calls chain and change the receiver.
 * Axis-angle rotation fills the static scratchMatrix and then applies it through transform.
 * Quaternion rotation works on a copy of the quaternion and leaves the argument untouched.
 */
package com.talrerel.core.graphics.math.vector.vec3;

import com.talrerel.math.Matrix42;
import com.talrerel.core.graphics.math.vector.Vector;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;

public final class Vector32 extends Vector3Base {
    /**
     * These constants are ordinary mutable instances, and UP is the same object as UNIT_Y; calling
     * an in-place method on them changes the shared value, so copy() them first.
     */
    public static final Vector32 UNIT_X = new Vector32(1.0f, 0.0f, 0.0f);
    public static final Vector32 UNIT_Y = new Vector32(0.0f, 1.0f, 0.0f);
    public static final Vector32 UNIT_Z = new Vector32(0.0f, 0.0f, 1.0f);
    public static final Vector32 UP = UNIT_Y;
    /**
     * One matrix shared by every Vector32, overwritten on each rotateAroundAxis call.
     */
    protected static final Matrix42 scratchMatrix = new Matrix42();
    public float x;
    public float y;
    public float z;

    public Vector32(float x, float y, float z) {
        setXYZ(x, y, z);
    }

    public Vector32(float x) {
        this(x, x, x);
    }

    public Vector32() {
        this(0.0f);
    }

    public Vector32(Vector32 other) {
        setFrom(other);
    }

    /**
     * The 2D vector lands in the z = 0 plane.
     */
    public Vector32(Vector22 other) {
        set(other.x, other.y, 0.0f);
    }

    /**
     * Static helper for a length from raw components, e.g. (3,0,4) gives 5.
     */
    public static float lengthOf(float x, float y, float z) {
        return (float) Math.sqrt((x * x) + (y * y) + (z * z));
    }

    /** Rotates this vector by the quaternion: q * v * conjugate(q). */
    public final Vector32 rotate(Quaternion2 quaternion) {
        // Works on a copy because conjugate() mutates; multiplyComponents then forms v * conj(q)
        // from the pure quaternion (x, y, z, 0), and multiply puts q in front.
        Quaternion2 tmp = quaternion.copy().conjugate();
        tmp.multiplyComponents(this.x, this.y, this.z, 0.0f).multiply(quaternion);
        // The w part of the product is dropped; only the vector part is kept.
        setXYZ(tmp.x, tmp.y, tmp.z);
        return this;
    }

    /** Copies the components into a new libGDX vector. */
    public final com.badlogic.gdx.math.Vector3 toVector3() {
        return new com.badlogic.gdx.math.Vector3(this.x, this.y, this.z);
    }

    public final float[] toArray() {
        return new float[]{this.x, this.y, this.z};
    }

    /** Rotates this vector around the given axis by an angle in degrees. */
    public final Vector32 rotateAroundAxis(Vector32 aroundAxis, float angle) {
        // 0.017453292 is pi/180, so 90 degrees becomes about 1.5708 radians.
        return rotateAroundAxisRadians(aroundAxis, angle * 0.017453292f);
    }

    private Vector32 rotateAroundAxisRadians(Vector32 aroundAxis, float radians) {
        return transform(scratchMatrix.setToRotation(aroundAxis, radians));
    }

    public final Vector32 normalize() {
        float length = length();
        // A zero-length vector is left unchanged rather than divided by zero; e.g. (3,0,4) has
        // length 5 and becomes (0.6, 0, 0.8).
        if (length != 0.0f) {
            setXYZ(this.x / length, this.y / length, this.z / length);
        }
        return this;
    }

    public final Vector32 setXYZ(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public final Vector32 setFrom(Vector32 other) {
        return setXYZ(other.x, other.y, other.z);
    }

    /** Sets this vector to the cross product of itself and (x, y, z). */
    private Vector32 crossXYZ(float x, float y, float z) {
        // All three arguments are computed before setXYZ assigns, so the old x, y and z are used
        // throughout; e.g. a copy of UNIT_X crossed with UNIT_Y gives (0,0,1).
        return setXYZ((this.y * z) - (this.z * y), (this.z * x) - (z * this.x), (this.x * y) - (this.y * x));
    }

    public final Vector32 cross(Vector32 other) {
        return crossXYZ(other.x, other.y, other.z);
    }

    public final Vector32 addXYZ(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public final Vector32 subtractXYZ(float x, float y, float z) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    /** Transforms this vector as a point by a column-major 4x4 matrix. */
    private Vector32 transform(Matrix42 m) {
        Matrix42 matrix4 = m;
        // Treats the vector as a point with w = 1: the translation entries values[12..14] are
        // added, and no division by w is made. The arguments are evaluated before assignment, so
        // the old components feed every row.
        return setXYZ((this.x * matrix4.values[0]) + (this.y * matrix4.values[4]) + (this.z * matrix4.values[8]) + matrix4.values[12], (this.x * matrix4.values[1]) + (this.y * matrix4.values[5]) + (this.z * matrix4.values[9]) + matrix4.values[13], (this.x * matrix4.values[2]) + (this.y * matrix4.values[6]) + (this.z * matrix4.values[10]) + matrix4.values[14]);
    }

    public final Vector32 add(Vector32 other) {
        return addXYZ(other.x, other.y, other.z);
    }

    public final Vector32 subtract(Vector32 other) {
        return subtractXYZ(other.x, other.y, other.z);
    }

    public final float length() {
        return (float) Math.sqrt(lengthSquared());
    }

    public final Vector32 scaleInPlace(float sc) {
        return setXYZ(this.x * sc, this.y * sc, this.z * sc);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            Vector32 other = (Vector32) obj;
            if (Float.floatToIntBits(this.x) != Float.floatToIntBits(other.x)) {
                return false;
            }
            if (Float.floatToIntBits(this.y) != Float.floatToIntBits(other.y)) {
                return false;
            }
            if (Float.floatToIntBits(this.z) == Float.floatToIntBits(other.z)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final String toString() {
        return "(" + this.x + "," + this.y + "," + this.z + ")";
    }

    @Override
    public final float lengthSquared() {
        return (this.x * this.x) + (this.y * this.y) + (this.z * this.z);
    }

    public final Vector32 copy() {
        return new Vector32(this);
    }

    @Override
    public final Vector scale(float sc) {
        return scaleInPlace(sc);
    }

    @Override
    public final float distanceSquared(Vector vector) {
        Vector32 other = (Vector32) vector;
        return ((other.x - this.x) * (other.x - this.x)) + ((other.y - this.y) * (other.y - this.y)) + ((other.z - this.z) * (other.z - this.z));
    }

    @Override
    public final Vector3Base set(float x, float y, float z) {
        return setXYZ(x, y, z);
    }
}
