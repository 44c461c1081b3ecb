/*
 * Stand-in for ARCore (com.google.ar.core), which is not served here: a device with no camera
 * feed and an AR engine that tracks nothing but its own, unmoving camera. Only the members the
 * app calls.
 */
package com.google.ar.core;

import java.nio.FloatBuffer;

/** Feature points of a frame as (x, y, z, confidence); the stand-in device finds none. */
public final class PointCloud {
    private FloatBuffer points = FloatBuffer.allocate(0);

    public FloatBuffer getPoints() {
        return points;
    }

    public void release() {
        points = null;
    }
}
