package com.talrerel.ar.camera.blanksheet.detect.geometry;

import com.talrerel.ar.math.PixelPoint;

/**
 * Turns the corner order by half a turn, so the sheet's z axis (corner 0 to corner 3) points the
 * other way while the winding and the short side at corner 0 stay.
 */
public final class AxisFlipper {
    private AxisFlipper() {
    }

    public static void flip(final PixelPoint[] corners) {
        final PixelPoint[] previous = corners.clone();
        for (int i = 0; i < corners.length; i++) {
            corners[i] = previous[(i + 2) % corners.length];
        }
    }
}
