/*
 * Decides whether four image corners form a near-square outline with an ambiguous perspective.
 * Null input, or any number of corners other than four, counts as ambiguous.
 */
package com.talrerel.blanksheet;

import com.talrerel.ar.math.PixelPoint;

final class AmbiguityCheck {
    // The perspective is considered ambiguous when all four sides are within 20% of the shortest one.
    public static boolean isAmbiguous(final PixelPoint[] corners) {
        if (corners == null) {
            return true;
        }
        if (corners.length != 4) {
            return true;
        }
        final double[] sides = new double[corners.length];
        double shortest = Double.MAX_VALUE;
        for (int i = 0; i < corners.length; i++) {
            final double side = corners[i].distance(corners[(i + 1) % corners.length]);
            sides[i] = side;
            if (side < shortest) {
                shortest = side;
            }
        }
        final double tolerance = 0.2d * shortest;
        int similarSides = 0;
        for (int i = 0; i < sides.length; i++) {
            final double side = sides[i];
            if (BlanksheetAR.getInstance().debug) {
                System.out.println("L[" + i + "] = " + side);
            }
            // The comparison is strict. With sides 100, 110, 105 and 119 the tolerance is 20 and
            // all four pass. A side of 120 differs by exactly 20 and fails.
            if (Math.abs(side - shortest) < tolerance) {
                similarSides++;
            }
        }
        return similarSides == 4;
    }
}
