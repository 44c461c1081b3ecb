package com.talrerel.osmose.visualization.gdxengine.graphics;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.talrerel.engine.plugin.pipeline.Camera2;

/**
 * Decorator for gl {@link PerspectiveCamera} to be used as a {@link Camera2.PerspectiveCamera2}.
 */
public final class PerspectiveCameraWrapper extends CameraWrapper<PerspectiveCamera> implements Camera2.PerspectiveCamera2 {

	public PerspectiveCameraWrapper() {
		super(new PerspectiveCamera());
	}

	@Override
	public final float getDistance() {
		// Distance is stored in the field of view, in degrees.
		return camera.fieldOfView;
	}

	@Override
	public final void setDistance(float fov) {
		camera.fieldOfView = fov;
	}

	@Override
	public final float getPitch() {
		// Pitch is stored in the near plane distance, and yaw in the far plane distance below.
		return camera.near;
	}

	@Override
	public final void setPitch(float pitch) {
		camera.near = pitch;
	}

	@Override
	public final float getYaw() {
		return camera.far;
	}

	@Override
	public final void setYaw(float yaw) {
		camera.far = yaw;
	}
}
