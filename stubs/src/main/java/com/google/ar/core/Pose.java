/*
 * Stand-in for ARCore (com.google.ar.core), which is not served here: a device with no camera
 * feed and an AR engine that tracks nothing but its own, unmoving camera. Only the members the
 * app calls.
 */
package com.google.ar.core;

/** A rigid transform: a translation and a unit quaternion (x, y, z, w). */
public final class Pose {
    public static final Pose IDENTITY = new Pose(new float[] {0, 0, 0}, new float[] {0, 0, 0, 1});

    private final float[] translation;
    private final float[] rotation;

    public Pose(final float[] translation, final float[] rotation) {
        this.translation = translation.clone();
        this.rotation = rotation.clone();
    }

    public float tx() {
        return translation[0];
    }

    public float ty() {
        return translation[1];
    }

    public float tz() {
        return translation[2];
    }

    public Pose inverse() {
        final float[] conjugate = {-rotation[0], -rotation[1], -rotation[2], rotation[3]};
        final float[] t = rotate(conjugate, translation);
        return new Pose(new float[] {-t[0], -t[1], -t[2]}, conjugate);
    }

    /** Column-major 4x4 matrix, as OpenGL reads it. */
    public void toMatrix(final float[] dest, final int offset) {
        final float x = rotation[0], y = rotation[1], z = rotation[2], w = rotation[3];
        dest[offset] = 1 - 2 * (y * y + z * z);
        dest[offset + 1] = 2 * (x * y + z * w);
        dest[offset + 2] = 2 * (x * z - y * w);
        dest[offset + 3] = 0;
        dest[offset + 4] = 2 * (x * y - z * w);
        dest[offset + 5] = 1 - 2 * (x * x + z * z);
        dest[offset + 6] = 2 * (y * z + x * w);
        dest[offset + 7] = 0;
        dest[offset + 8] = 2 * (x * z + y * w);
        dest[offset + 9] = 2 * (y * z - x * w);
        dest[offset + 10] = 1 - 2 * (x * x + y * y);
        dest[offset + 11] = 0;
        dest[offset + 12] = translation[0];
        dest[offset + 13] = translation[1];
        dest[offset + 14] = translation[2];
        dest[offset + 15] = 1;
    }

    private static float[] rotate(final float[] q, final float[] v) {
        final float[] m = new float[16];
        new Pose(new float[3], q).toMatrix(m, 0);
        return new float[] {
            m[0] * v[0] + m[4] * v[1] + m[8] * v[2],
            m[1] * v[0] + m[5] * v[1] + m[9] * v[2],
            m[2] * v[0] + m[6] * v[1] + m[10] * v[2]};
    }
}
