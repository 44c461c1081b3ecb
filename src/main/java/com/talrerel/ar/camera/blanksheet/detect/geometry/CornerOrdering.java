/*
 * Sorts the corners in place into clockwise order on the image around their mean point.
 */
package com.talrerel.ar.camera.blanksheet.detect.geometry;

import com.talrerel.ar.math.PixelPoint;

import java.util.Arrays;
import java.util.Comparator;

/** Orders corners clockwise on the image (y pointing down) around their centroid. */
public final class CornerOrdering {
    private CornerOrdering() {
    }

    public static void order(final PixelPoint[] corners) {
        float cx = 0f;
        float cy = 0f;
        for (PixelPoint corner : corners) {
            cx += corner.x / corners.length;
            cy += corner.y / corners.length;
        }
        final float centerX = cx;
        final float centerY = cy;
        // With y down, atan2 rises clockwise: corners (0,0), (10,0), (10,10), (0,10) get -3π/4,
        // -π/4, π/4 and 3π/4 around the centre (5,5), so here the order starts top-left.
        Arrays.sort(corners, Comparator.comparingDouble(
            (PixelPoint corner) -> Math.atan2(corner.y - centerY, corner.x - centerX)));
    }
}
