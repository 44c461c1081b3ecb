package com.talrerel.ar.camera.blanksheet.pose;

import com.talrerel.ar.camera.CameraConfig;
import com.talrerel.ar.camera.blanksheet.pose.estimators.CameraPoseBase;
import com.talrerel.ar.camera.blanksheet.pose.estimators.CameraPoseEstimator;
import com.talrerel.ar.math.PixelPoint;

/**
 * What the pose estimation works from: the camera, the optional gravity (camera coordinates,
 * pointing down) and vanishing point (image pixels), and the estimator in use.
 */
public final class PoseState {
    public CameraConfig camera;
    public CameraPoseEstimator basePose;
    public CameraPoseEstimator pose;
    public boolean forceGravity;
    public PixelPoint gravity;
    public PixelPoint deviceOrientation;
    public PixelPoint vanishingPoint;
    /** Principal point the vanishing direction is taken from; the image centre when null. */
    public PixelPoint vanishingParams;
    public PixelPoint[] workPoints;

    public void init() {
        camera = new CameraConfig();
        basePose = new CameraPoseBase(camera);
        pose = basePose;
    }
}
