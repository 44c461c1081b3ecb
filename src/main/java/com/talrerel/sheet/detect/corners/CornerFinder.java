package com.talrerel.sheet.detect.corners;

import a.f.f.l;

import com.talrerel.blanksheet.geometry.PixelPoint;

/**
 * Each finder writes four corners into the given array and returns false when it fails or is
 * cancelled.
 */
public abstract class CornerFinder {
    public boolean cancelled = false;
    abstract public boolean findCorners(l lumi, PixelPoint[] outputCorners);
}
