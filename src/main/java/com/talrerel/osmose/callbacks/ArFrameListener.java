package com.talrerel.osmose.callbacks;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.common.observable.CommandStream;

import java.nio.FloatBuffer;

/**
 * Receives what an AR engine finds on each camera frame: the camera pose, the point cloud, the
 * marker offset and whether tracking is active.
 */
public interface ArFrameListener {

    /** Camera position, up vector, target (front) and direction, in the engine's units. */
    void updateCamera(float x, float y, float z,
                      float upX, float upY, float upZ,
                      float targetX, float targetY, float targetZ,
                      float directionX, float directionY, float directionZ);

    /** Point cloud of the frame with its transform; both null to clear the shown cloud. */
    void readPixels(FloatBuffer points, float[] transform);

    /** Offset of the detected marker on the image. */
    void handleTouch(Vector2 position);

    /** Tells whether the engine senses (camera and sensors active). */
    void setArActive(boolean active);

    int getViewMode();

    /** Whether the engine should hand on its point cloud, as the scene asks for it. */
    CommandStream<PointCloudMode> observePointCloudMode();

    enum PointCloudMode {
        PT_CLOUD_ENABLE,
        PT_CLOUD_DISABLE
    }
}
