/*
 * Stand-in for ARCore (com.google.ar.core), which is not served here: a device with no camera
 * feed and an AR engine that tracks nothing but its own, unmoving camera. Only the members the
 * app calls.
 */
package com.google.ar.core;

/** The device camera: landscape image, fixed vertical field of view, held at the origin. */
public final class Camera {
    static final int IMAGE_WIDTH = 1280;
    static final int IMAGE_HEIGHT = 720;
    private static final float VERTICAL_FOV_DEGREES = 45f;

    private final TrackingState trackingState;

    Camera(final TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public Pose getDisplayOrientedPose() {
        return Pose.IDENTITY;
    }

    public CameraIntrinsics getTextureIntrinsics() {
        return new CameraIntrinsics(IMAGE_WIDTH, IMAGE_HEIGHT);
    }

    /** Column-major perspective projection of the camera image. */
    public void getProjectionMatrix(final float[] dest, final int offset, final float near, final float far) {
        final float f = (float) (1 / Math.tan(Math.toRadians(VERTICAL_FOV_DEGREES) / 2));
        final float aspect = (float) IMAGE_WIDTH / IMAGE_HEIGHT;
        java.util.Arrays.fill(dest, offset, offset + 16, 0f);
        dest[offset] = f / aspect;
        dest[offset + 5] = f;
        dest[offset + 10] = (far + near) / (near - far);
        dest[offset + 11] = -1;
        dest[offset + 14] = 2 * far * near / (near - far);
    }
}
