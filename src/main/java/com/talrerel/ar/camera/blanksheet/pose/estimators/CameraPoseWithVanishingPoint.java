package com.talrerel.ar.camera.blanksheet.pose.estimators;

import com.talrerel.ar.math.PixelPoint;

import georegression.geometry.GeometryMath_F64;
import georegression.struct.point.Vector3D_F64;

/**
 * Pose of the wrapped estimator, turned so that the sheet's long sides (its x axis) run towards
 * the vanishing point where they meet on the image.
 */
public final class CameraPoseWithVanishingPoint extends CameraPoseEstimator {
    private final CameraPoseEstimator base;
    private final PixelPoint vanishingPoint;
    private final PixelPoint principalPoint;
    private final PixelPoint[] workPoints;

    public CameraPoseWithVanishingPoint(final CameraPoseEstimator base, final PixelPoint vanishingPoint,
                                        final PixelPoint principalPoint, final PixelPoint[] workPoints) {
        this.base = base;
        this.vanishingPoint = vanishingPoint;
        this.principalPoint = principalPoint;
        this.workPoints = workPoints;
    }

    @Override
    public void setFocalLength(final float focalX, final float focalY) {
        super.setFocalLength(focalX, focalY);
        base.setFocalLength(focalX, focalY);
    }

    @Override
    public void setResolution(final int width, final int height) {
        super.setResolution(width, height);
        base.setResolution(width, height);
    }

    @Override
    public void estimate(final PixelPoint[] imagePoints, final PixelPoint[] sheetPoints) {
        // The wrapped estimator works on copies, so the caller's corners are left as detected.
        for (int i = 0; i < workPoints.length; i++) {
            workPoints[i] = new PixelPoint(imagePoints[i]);
        }
        base.estimate(workPoints, sheetPoints);
        sheetToCamera = base.sheetToCamera.copy();
        final float centerX = principalPoint != null ? principalPoint.x : width / 2f;
        final float centerY = principalPoint != null ? principalPoint.y : height / 2f;
        final Vector3D_F64 direction = new Vector3D_F64(
            (vanishingPoint.x - centerX) / focalX, (vanishingPoint.y - centerY) / focalY, 1);
        // A vanishing point gives a line, not a way along it: keep the side the estimate had.
        final Vector3D_F64 axis = new Vector3D_F64(1, 0, 0);
        if (GeometryMath_F64.mult(sheetToCamera.getR(), axis, new Vector3D_F64()).dot(direction) < 0) {
            direction.scale(-1);
        }
        alignAxis(sheetToCamera, axis, direction);
    }

    @Override
    public String toString() {
        return "CameraPose_WithVanishingPoint " + vanishingPoint;
    }
}
