/*
 * Extends the base capture with white page data: the detected page corners as text, the camera's
 * maximum resolution, focal length and sensor size, and optional gravity and gyroscope vectors.
 * copy builds on the base copyInto, which brings over the photos, camera and mask, then adds these
 * fields. The getters hand out the resolution, focal length and sensor size as new pairs of their
 * x and y values.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments.captures;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.geometry.CameraSetup;
import com.talrerel.osmose.core.geometry.FieldOfView;
import com.talrerel.osmose.core.geometry.Vector32;
import com.talrerel.osmose.core.tools.Pair;

import java.util.Date;

/**
 * A room photo with a white sheet of paper in it, which gives the scale: the detected page, the
 * camera's resolution, focal length and sensor size, and the device's gravity and rotation.
 */
public class WhitePageCapture extends BaseCapture {
    /**
     * The defaults keep every field non-null before any setter runs: an empty page, a zero
     * resolution and default field-of-view objects.
     */
    private String detectedPage = "";
    private CameraSetup maxCameraResolution = new CameraSetup(0, 0);
    private FieldOfView focalLength = new FieldOfView();
    private FieldOfView sensorSize = new FieldOfView();
    private Optional<Vector32> gravity = Optional.absent();
    private Optional<Vector32> gyroscope = Optional.absent();

    public WhitePageCapture(final long id, final Optional<Date> date) {
        super(id, date);
    }

    @Override
    public CaptureType type() {
        return CaptureType.WHITEPAGE;
    }

    @Override
    public WhitePageCapture copy() {
        // copyInto keeps the id and date passed to the constructor. The camera info objects,
        // gravity and gyroscope are then passed to the copy by reference, not cloned.
        final WhitePageCapture copy = copyInto(new WhitePageCapture(id(), date()));
        copy.detectedPage = detectedPage;
        copy.setCameraInfo(maxCameraResolution, focalLength, sensorSize);
        copy.gravity = gravity;
        copy.gyroscope = gyroscope;
        return copy;
    }

    /** The corners of the detected page, in their stored text form. */
    public final String detectedPage() {
        return detectedPage;
    }

    public final void setDetectedPage(final String detectedPage) {
        this.detectedPage = detectedPage;
    }

    public final void setCameraInfo(final CameraSetup maxCameraResolution, final FieldOfView focalLength, final FieldOfView sensorSize) {
        this.maxCameraResolution = maxCameraResolution;
        this.focalLength = focalLength;
        this.sensorSize = sensorSize;
    }

    /**
     * Reads x and y at call time, so the pair reflects the last setCameraInfo.
     */
    public final Pair<Integer, Integer> maxCameraResolution() {
        return new Pair<>(maxCameraResolution.x, maxCameraResolution.y);
    }

    public final Pair<Float, Float> focalLength() {
        return new Pair<>(focalLength.x, focalLength.y);
    }

    public final Pair<Float, Float> sensorSize() {
        return new Pair<>(sensorSize.x, sensorSize.y);
    }

    public final Optional<Vector32> gravity() {
        return gravity;
    }

    public final void setGravity(final Optional<Vector32> gravity) {
        this.gravity = gravity;
    }

    public final Optional<Vector32> gyroscope() {
        return gyroscope;
    }

    public final void setGyroscope(final Optional<Vector32> gyroscope) {
        this.gyroscope = gyroscope;
    }
}
