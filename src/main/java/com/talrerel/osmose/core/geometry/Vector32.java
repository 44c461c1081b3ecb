/*
 * Mutable three-float vector with component-wise equality, hashing and a bracketed text form.
 */
package com.talrerel.osmose.core.geometry;

import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

public final class Vector32 implements Serializable {
    public float x;
    public float y;
    public float z;

    /**
     * Copies the three components; other must not be null.
     */
    public Vector32(Vector32 other) {
        this(other.x, other.y, other.z);
    }

    public Vector32(float x, float y, float z) {
        set(x, y, z);
    }

    /**
     * Leaves x, y and z at 0, the Java default for float fields.
     */
    public Vector32() {
    }

    /**
     * Copies values in place, so every holder of this vector sees the change.
     */
    public final void set(final Vector32 other) {
        set(other.x, other.y, other.z);
    }

    private void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other != null && other.getClass() == this.getClass()) {
            final Vector32 otherVector = (Vector32) other;

            return ObjectUtils.equal(x, otherVector.x) &&
                    ObjectUtils.equal(y, otherVector.y) &&
                    ObjectUtils.equal(z, otherVector.z);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        // Hashes x, then y, then z, starting from 0, the same fields that equals checks.
        hash = ObjectUtils.combineHash(hash, x);
        hash = ObjectUtils.combineHash(hash, y);
        hash = ObjectUtils.combineHash(hash, z);
        return hash;
    }

    @Override
    public final String toString() {
        // For x=1, y=2, z=3 this yields [1.0, 2.0, 3.0].
        return "[" + x + ", " + y + ", " + z + "]";
    }

}
