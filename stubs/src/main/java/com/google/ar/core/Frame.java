/*
 * Stand-in for ARCore (com.google.ar.core), which is not served here: a device with no camera
 * feed and an AR engine that tracks nothing but its own, unmoving camera. Only the members the
 * app calls.
 */
package com.google.ar.core;

public final class Frame {
    private final Camera camera;

    Frame(final Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    public LightEstimate getLightEstimate() {
        return new LightEstimate();
    }

    public PointCloud acquirePointCloud() {
        return new PointCloud();
    }
}
