/*
 * A rotation quaternion built from an axis-angle pair or from the rotation part of a matrix. It is
 * composed by left or right multiplication and inverted with conjugate. Its setters write into the
 * instance and return it, so a value to keep must be copied first.
 */
package com.talrerel.core.graphics.math.vector.vec4;

import com.talrerel.math.Matrix42;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;

public final class Quaternion2 extends Vector4<Quaternion2> {
    /**
     * A single static vector shared by all instances; the float overload of setAxisAngle
     * overwrites it on every call.
     */
    private static final Vector32 scratchVector = new Vector32();

    public Quaternion2(Float x, Float y, Float z, Float w) {
        super(x, y, z, w);
    }

    private Quaternion2(Quaternion2 q) {
        super(q);
    }

    /**
     * A rotation around the axis by an angle in degrees. A null angle throws NullPointerException
     * when it is unboxed.
     */
    public Quaternion2(Vector32 axis, Float angle) {
        // The implicit super() first sets all components to 0; the degree angle is converted with
        // pi/180 before setAxisAngle fills them.
        setAxisAngle(axis, angle * 0.017453292f);
    }

    public Quaternion2() {
        super(0.0f, 0.0f, 0.0f, 1.0f);
    }

    private Quaternion2 setIdentity() {
        return set(0.0f, 0.0f, 0.0f, 1.0f);
    }

    public final Quaternion2 conjugate() {
        this.x = -this.x;
        this.y = -this.y;
        this.z = -this.z;
        return this;
    }

    /** Sets this quaternion to a rotation around the axis by an angle in radians. */
    public final Quaternion2 setAxisAngle(Vector32 axis, float angle) {
        float length = axis.length();
        // A zero-length axis has no direction, so the result is the identity (0, 0, 0, 1).
        if (length == 0.0f) {
            return setIdentity();
        }
        float invLength = 1.0f / length;
        // The angle is wrapped to a non-negative value of at most 2π before halving; e.g. -π/2
        // becomes 3π/2, giving a half angle of 3π/4.
        double halfAngle = (angle < 0.0f ? 6.2831855f - ((-angle) % 6.2831855f) : angle % 6.2831855f) / 2.0f;
        // Multiplying by invLength normalises the axis here without writing to the caller's
        // vector.
        float sinHalf = ((float) Math.sin(halfAngle)) * invLength;
        float cosHalf = (float) Math.cos(halfAngle);
        return set(axis.x * sinHalf, axis.y * sinHalf, axis.z * sinHalf, cosHalf).normalize();
    }

    public final Quaternion2 setAxisAngle(float x, float y, float z, float angle) {
        return setAxisAngle(scratchVector.setXYZ(x, y, z), angle);
    }

    /** Sets this quaternion from the rotation part of a matrix, normalizing each axis first. */
    private Quaternion2 setFromMatrixComponents(float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2) {
        // Each passed triple is scaled to unit length, so a uniform scale in the matrix does not
        // change the result.
        float scale0 = 1.0f / Vector32.lengthOf(x0, y0, z0);
        float scale1 = 1.0f / Vector32.lengthOf(x1, y1, z1);
        float scale2 = 1.0f / Vector32.lengthOf(x2, y2, z2);
        float nx0 = x0 * scale0;
        float ny0 = y0 * scale0;
        float nz0 = z0 * scale0;
        float nx1 = x1 * scale1;
        float ny1 = y1 * scale1;
        float nz1 = z1 * scale1;
        float nx2 = x2 * scale2;
        float ny2 = y2 * scale2;
        float nz2 = z2 * scale2;
        float trace = nx0 + ny1 + nz2;
        // Solving first for the component of largest magnitude keeps the divisor away from zero: a
        // non-negative trace solves w first, otherwise the largest diagonal entry picks the
        // component. E.g. the identity has trace 3, so s = 2, w = 1 and x = y = z = 0.
        if (trace >= 0.0f) {
            float s = (float) Math.sqrt(trace + 1.0f);
            this.w = s * 0.5f;
            float s2 = 0.5f / s;
            this.x = (ny2 - nz1) * s2;
            this.y = (nz0 - nx2) * s2;
            this.z = (nx1 - ny0) * s2;
        } else if (nx0 > ny1 && nx0 > nz2) {
            float s3 = (float) Math.sqrt((double) nx0 + 1.0d - ny1 - nz2);
            this.x = s3 * 0.5f;
            float s4 = 0.5f / s3;
            this.y = (nx1 + ny0) * s4;
            this.z = (nz0 + nx2) * s4;
            this.w = (ny2 - nz1) * s4;
        } else if (ny1 > nz2) {
            float s5 = (float) Math.sqrt((double) ny1 + 1.0d - nx0 - nz2);
            this.y = s5 * 0.5f;
            float s6 = 0.5f / s5;
            this.x = (nx1 + ny0) * s6;
            this.z = (ny2 + nz1) * s6;
            this.w = (nz0 - nx2) * s6;
        } else {
            float s7 = (float) Math.sqrt((double) nz2 + 1.0d - nx0 - ny1);
            this.z = s7 * 0.5f;
            float s8 = 0.5f / s7;
            this.x = (nz0 + nx2) * s8;
            this.y = (ny2 + nz1) * s8;
            this.w = (nx1 - ny0) * s8;
        }
        return this;
    }

    /** Sets this to q * this. */
    public final Quaternion2 multiply(Quaternion2 q) {
        return multiplyComponents(q.x, q.y, q.z, q.w);
    }

    /** Sets this to (qx, qy, qz, qw) * this. */
    public final Quaternion2 multiplyComponents(float qx, float qy, float qz, float qw) {
        set((this.x * qw) + (this.w * qx) + (this.z * qy) - (this.y * qz),
                (this.y * qw) + (this.w * qy) + (this.x * qz) - (this.z * qx),
                (this.z * qw) + (this.w * qz) + (this.y * qx) - (this.x * qy),
                (qw * this.w) - (qx * this.x) - (qy * this.y) - (qz * this.z));
        return this;
    }

    /** Sets this to this * q. */
    public final Quaternion2 multiplyBy(Quaternion2 q) {
        // Every product term reads the old components, because the arguments are evaluated before
        // set assigns them.
        return set((this.w * q.x) + (this.x * q.w) + (this.y * q.z) - (this.z * q.y),
                (this.w * q.y) + (this.y * q.w) + (this.z * q.x) - (this.x * q.z),
                (this.w * q.z) + (this.z * q.w) + (this.x * q.y) - (this.y * q.x),
                (this.w * q.w) - (this.x * q.x) - (this.y * q.y) - (this.z * q.z));
    }

    public final Quaternion2 setFromMatrix(Matrix42 matrix) {
        return setFromMatrixComponents(matrix.values[0], matrix.values[4], matrix.values[8], matrix.values[1], matrix.values[5], matrix.values[9], matrix.values[2], matrix.values[6], matrix.values[10]);
    }

    @Override
    public final String toString() {
        return "[" + this.x + ";" + this.y + ";" + this.z + ";" + this.w + "]\n";
    }

    public final Quaternion2 copy() {
        return new Quaternion2(this);
    }
}
