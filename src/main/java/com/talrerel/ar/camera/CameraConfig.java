package com.talrerel.ar.camera;

import com.talrerel.ar.math.PixelPoint;

/**
 * Camera of the analysed image: the image size, the focal length and sensor size (same unit), and
 * the resolution the sensor size refers to.
 */
public final class CameraConfig {
    public final PixelPoint imageSize = new PixelPoint();
    public final PixelPoint focalLength = new PixelPoint();
    public final PixelPoint sensorSize = new PixelPoint();
    public final PixelPoint maxResolution = new PixelPoint();

    @Override
    public String toString() {
        return "[image " + imageSize + ", focal " + focalLength + ", sensor " + sensorSize
            + ", max resolution " + maxResolution + "]";
    }
}
