package com.talrerel.osmose.ar.tracking.frame;

/** Sensor size and focal length of the tracking camera (same unit), width then height. */
public final class CameraInfo {
    public final float[] m_sensorSize = new float[2];
    public final float[] m_focalLength = new float[2];
}
