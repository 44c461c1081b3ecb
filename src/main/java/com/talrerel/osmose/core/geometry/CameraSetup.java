package com.talrerel.osmose.core.geometry;

import java.io.Serializable;

/**
 * A pair of whole-pixel coordinates: a size or an offset.
 */
public final class CameraSetup implements Serializable {
    public int x;
    public int y;

    /** Zero on both axes. */
    public CameraSetup() {
    }

    public CameraSetup(final int x, final int y) {
        set(x, y);
    }

    public final void set(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
