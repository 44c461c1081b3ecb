/*
 * Solves the sheet pose from matched image and sheet corners. Each image corner is scaled to the
 * resolution set on the estimator and turned into normalized camera coordinates. It is then paired
 * with its sheet corner, and the pairs go to the solver, whose transform becomes sheetToCamera for
 * getCameraPose.
 */
package com.talrerel.ar.camera.blanksheet.pose.estimators;

import boofcv.struct.calib.CameraPinholeRadial;
import boofcv.struct.geo.Point2D3D;

import com.talrerel.ar.camera.CameraConfig;
import com.talrerel.ar.math.PixelPoint;
import com.talrerel.vision.pnp.PoseSolver;
import com.talrerel.vision.pnp.RansacPoseSolver;

import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point3D_F64;

import java.util.ArrayList;
import java.util.List;

/**
 * Perspective-n-point pose of the sheet. The corners are found on the analysed image; the focal
 * length is in pixels of the camera's maximum resolution, so the corners are scaled up to it.
 */
public final class CameraPoseBase extends CameraPoseEstimator {
    /**
     * The same object the pose state holds, so its imageSize is read afresh on each estimate.
     */
    private final CameraConfig camera;
    private final PoseSolver solver = new RansacPoseSolver();

    public CameraPoseBase(final CameraConfig camera) {
        this.camera = camera;
    }

    @Override
    public void estimate(final PixelPoint[] imagePoints, final PixelPoint[] sheetPoints) {
        // Scale from the analysed image to the resolution: a 640-pixel-wide image with width 1920
        // gives 3, and an unset image size keeps 1.
        final float scaleX = camera.imageSize.x > 0 ? width / camera.imageSize.x : 1f;
        final float scaleY = camera.imageSize.y > 0 ? height / camera.imageSize.y : 1f;
        final double centerX = width / 2.0;
        final double centerY = height / 2.0;
        final List<Point2D3D> observations = new ArrayList<>();
        for (int i = 0; i < imagePoints.length; i++) {
            // sheetPoints must have at least as many entries as imagePoints, since corners are
            // paired by index.
            final Point2D_F64 normalized = new Point2D_F64(
                (imagePoints[i].x * scaleX - centerX) / focalX,
                (imagePoints[i].y * scaleY - centerY) / focalY);
            final PixelPoint corner = sheetPoints[i];
            observations.add(new Point2D3D(normalized, new Point3D_F64(corner.x, corner.y, corner.z)));
        }
        // The principal point is the centre of the resolution, with zero skew.
        solver.setIntrinsic2(new CameraPinholeRadial(focalX, focalY, 0, centerX, centerY, width, height));
        sheetToCamera = solver.estimatePose(observations);
    }

    @Override
    public String toString() {
        return "CameraPose_Base";
    }
}
