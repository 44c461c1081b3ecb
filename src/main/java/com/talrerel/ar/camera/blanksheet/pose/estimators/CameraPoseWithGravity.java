/*
 * Lets the wrapped estimator solve the pose, then turns a copy of its transform so the sheet's y
 * axis points against gravity. Gravity must be set and given in camera coordinates.
 */
package com.talrerel.ar.camera.blanksheet.pose.estimators;

import com.talrerel.ar.math.PixelPoint;

import georegression.struct.point.Vector3D_F64;

/**
 * Pose of the wrapped estimator, tilted so that the sheet's normal (its y axis) points against
 * the measured gravity.
 */
public final class CameraPoseWithGravity extends CameraPoseEstimator {
    private final CameraPoseEstimator base;
    private final PixelPoint gravity;

    public CameraPoseWithGravity(final CameraPoseEstimator base, final PixelPoint gravity) {
        this.base = base;
        this.gravity = gravity;
    }

    @Override
    public void setFocalLength(final float focalX, final float focalY) {
        // Focal length and resolution reach only the wrapped estimator, the one that uses them.
        base.setFocalLength(focalX, focalY);
    }

    @Override
    public void setResolution(final int width, final int height) {
        base.setResolution(width, height);
    }

    @Override
    public void estimate(final PixelPoint[] imagePoints, final PixelPoint[] sheetPoints) {
        base.estimate(imagePoints, sheetPoints);
        // Copied so the wrapped estimator's own transform stays as it solved it.
        sheetToCamera = base.sheetToCamera.copy();
        alignAxis(sheetToCamera, new Vector3D_F64(0, 1, 0), new Vector3D_F64(-gravity.x, -gravity.y, -gravity.z));
    }

    @Override
    public String toString() {
        return "CameraPose_WithGravity " + gravity;
    }
}
