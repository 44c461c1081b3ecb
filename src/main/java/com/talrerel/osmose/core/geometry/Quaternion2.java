/*
 * Mutable four-float quaternion with value equality and hashing; instances are updated in place
 * through set rather than replaced.
 */
package com.talrerel.osmose.core.geometry;

import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

public final class Quaternion2 implements Serializable {
    public float x;
    public float y;
    public float z;
    public float w;

    /**
     * Defaults to (0, 0, 0, 1), the identity rotation, not to all zeros.
     */
    public Quaternion2() {
        this(0, 0, 0, 1);
    }

    public Quaternion2(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    /**
     * Copies the four components, so later changes to other do not affect this one; other must not
     * be null.
     */
    public final void set(final Quaternion2 other) {
        set(other.x, other.y, other.z, other.w);
    }

    private void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }


    @Override
    public final boolean equals(final Object other) {
        if (other != null && other.getClass() == this.getClass()) {
            final Quaternion2 otherQuaternion = (Quaternion2) other;

            return ObjectUtils.equal(x, otherQuaternion.x) &&
                    ObjectUtils.equal(y, otherQuaternion.y) &&
                    ObjectUtils.equal(z, otherQuaternion.z) &&
                    ObjectUtils.equal(w, otherQuaternion.w);
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Folds x, y, z and w into the hash in that fixed order, starting from 0, matching the
        // fields compared in equals.
        int hash = 0;
        hash = ObjectUtils.combineHash(hash, x);
        hash = ObjectUtils.combineHash(hash, y);
        hash = ObjectUtils.combineHash(hash, z);
        hash = ObjectUtils.combineHash(hash, w);
        return hash;
    }
}
