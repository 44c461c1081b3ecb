/*
 * Stand-in for ARCore (com.google.ar.core), which is not served here: a device with no camera
 * feed and an AR engine that tracks nothing but its own, unmoving camera. Only the members the
 * app calls.
 */
package com.google.ar.core;

public final class CameraIntrinsics {
    private final int[] imageDimensions;

    CameraIntrinsics(final int width, final int height) {
        imageDimensions = new int[] {width, height};
    }

    public int[] getImageDimensions() {
        return imageDimensions.clone();
    }
}
