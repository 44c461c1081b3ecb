/*
 * Common type for corner strategies; subclasses poll cancelled to abort findCorners early.
 */
package com.talrerel.sheet.detect.corners;

import boofcv.struct.image.GrayU8;

import com.talrerel.ar.math.PixelPoint;

public abstract class CornerFinder {
    public boolean cancelled = false;
    abstract public boolean findCorners(GrayU8 lumi, PixelPoint[] outputCorners);
}
