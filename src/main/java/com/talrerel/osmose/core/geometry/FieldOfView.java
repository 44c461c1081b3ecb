package com.talrerel.osmose.core.geometry;

import java.io.Serializable;

/**
 * A pair of horizontal and vertical values, zero until set.
 */
public final class FieldOfView implements Serializable {
    public float x;
    public float y;

    /** Zero on both axes. */
    public FieldOfView() {
    }

    public FieldOfView(final float x, final float y) {
        set(x, y);
    }

    public final void set(final float x, final float y) {
        this.x = x;
        this.y = y;
    }
}
