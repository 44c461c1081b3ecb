/*
 * Perspective camera adapter that exposes field of view and the near and far clip distances as
 * plain field accessors. The wrapped camera starts with libGDX defaults, and changes reach its
 * projection only after update() recomputes the matrices.
 */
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

	/**
	 * fieldOfView is in degrees, as libGDX uses it.
	 */
	@Override
	public final float getFieldOfView() {
		return camera.fieldOfView;
	}

	@Override
	public final void setFieldOfView(float fov) {
		camera.fieldOfView = fov;
	}

	@Override
	public final float getNear() {
		return camera.near;
	}

	@Override
	public final void setNear(float near) {
		camera.near = near;
	}

	@Override
	public final float getFar() {
		return camera.far;
	}

	@Override
	public final void setFar(float far) {
		camera.far = far;
	}
}
