/*
 * Pairs a position vector with a rotation quaternion and compares by their values. The constructor
 * keeps the given objects themselves, and set copies into them, so a Transform and whoever passed
 * those objects share state.
 */
package com.talrerel.osmose.core.geometry;

import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

public final class Transform implements Serializable {
    private Vector32 position;
    private Quaternion2 rotation;

    public Transform(Vector32 position, Quaternion2 rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    /**
     * Writes other's values into the existing objects instead of replacing them, and throws
     * NullPointerException if either field here is null.
     */
    public final void set(final Transform other) {
        position.set(other.position);
        rotation.set(other.rotation);
    }

    /**
     * Returns the live vector, so changing it changes this transform.
     */
    public final Vector32 getPosition() {
        return position;
    }

    public final Quaternion2 getRotation() {
        return rotation;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other != null && other.getClass() == this.getClass()) {
            final Transform otherTransform = (Transform) other;

            if (!ObjectUtils.equal(position, otherTransform.position)) {
                return false;
            }
            if (!ObjectUtils.equal(rotation, otherTransform.rotation)) {
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        hash = ObjectUtils.combineHash(hash, position);
        hash = ObjectUtils.combineHash(hash, rotation);
        return hash;
    }
}
