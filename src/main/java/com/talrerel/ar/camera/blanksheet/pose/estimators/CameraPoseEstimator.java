/*
 * Base of the pose estimators. Callers set the focal length and resolution, then call estimate,
 * which each subclass implements to fill sheetToCamera. getCameraPose turns that transform into
 * the camera's position and axes in sheet coordinates. alignAxis lets wrapping estimators correct
 * one axis of a copied transform.
 */
package com.talrerel.ar.camera.blanksheet.pose.estimators;

import com.talrerel.ar.math.PixelPoint;
import com.talrerel.blanksheet.CameraPose;

import georegression.geometry.ConvertRotation3D_F64;
import georegression.geometry.GeometryMath_F64;
import georegression.struct.point.Vector3D_F64;
import georegression.struct.se.Se3_F64;
import georegression.struct.so.Rodrigues_F64;

import org.ejml.data.DenseMatrix64F;
import org.ejml.ops.CommonOps;

/**
 * Estimates the sheet-to-camera transform (camera axes: x right, y down, z forward) from the four
 * detected corners and the sheet's corners, and gives the camera pose in sheet coordinates.
 */
public abstract class CameraPoseEstimator {
    protected float focalX;
    protected float focalY;
    protected int width;
    protected int height;
    /**
     * Null until estimate runs and again after dispose, and getCameraPose needs it set.
     */
    protected Se3_F64 sheetToCamera;

    public void setFocalLength(final float focalX, final float focalY) {
        this.focalX = focalX;
        this.focalY = focalY;
    }

    public void setResolution(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void estimate(PixelPoint[] imagePoints, PixelPoint[] sheetPoints);

    public CameraPose getCameraPose() {
        final DenseMatrix64F rotation = sheetToCamera.getR();
        // multTran applies the transposed rotation, giving R^T t; negated below, this is the
        // camera centre -R^T t in sheet coordinates.
        final Vector3D_F64 position = GeometryMath_F64.multTran(rotation, sheetToCamera.getT(), new Vector3D_F64());
        final Vector3D_F64 direction = GeometryMath_F64.multTran(rotation, new Vector3D_F64(0, 0, 1), new Vector3D_F64());
        // The camera's y axis points down, so its up direction is (0, -1, 0) turned into sheet
        // axes.
        final Vector3D_F64 up = GeometryMath_F64.multTran(rotation, new Vector3D_F64(0, -1, 0), new Vector3D_F64());
        final CameraPose cameraPose = new CameraPose();
        cameraPose.position.set((float) -position.x, (float) -position.y, (float) -position.z);
        cameraPose.direction.set((float) direction.x, (float) direction.y, (float) direction.z);
        cameraPose.up.set((float) up.x, (float) up.y, (float) up.z);
        return cameraPose;
    }

    /**
     * Turns the transform's rotation by the smallest rotation that brings the sheet axis onto the
     * given camera direction; the sheet's centre stays where it was seen.
     */
    protected static void alignAxis(final Se3_F64 transform, final Vector3D_F64 sheetAxis, final Vector3D_F64 cameraDirection) {
        final Vector3D_F64 current = GeometryMath_F64.mult(transform.getR(), sheetAxis, new Vector3D_F64());
        current.normalize();
        final Vector3D_F64 target = cameraDirection.copy();
        target.normalize();
        // Both vectors are unit length, so the norm of their cross product is the sine of the
        // angle between them.
        final Vector3D_F64 axis = current.cross(target);
        final double sin = axis.norm();
        // Parallel axes need no turn; opposite axes also give a near-zero sine and are left as
        // they are.
        if (sin < 1e-9) {
            return;
        }
        final double angle = Math.atan2(sin, current.dot(target));
        axis.scale(1.0 / sin);
        final DenseMatrix64F correction = ConvertRotation3D_F64.rodriguesToMatrix(new Rodrigues_F64(angle, axis), null);
        final DenseMatrix64F rotated = new DenseMatrix64F(3, 3);
        // Multiplying on the left turns in camera axes and leaves the translation alone. For
        // example, current (1,0,0) and target (0,0,1) give axis (0,-1,0), sine 1 and angle π/2.
        CommonOps.mult(correction, transform.getR(), rotated);
        transform.setRotation(rotated);
    }

    public void dispose() {
        sheetToCamera = null;
    }
}
