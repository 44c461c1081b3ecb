/*
 * Copies camera state delivered by the view into the input controller's snapshot, and switches the
 * controller's drag mode as the render mode changes. Entering Y-up edition from freeze or
 * white-page viewer enables dragging, shows the gizmo and derives the two rotation axes that
 * touchDragged uses. Any move to another mode resets the controller. The controller field must be
 * set before these callbacks arrive, and dispose clears it.
 */
package com.talrerel.osmose.visualization.gdxengine.cameracontrol;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderModeListener;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.rendering.ViewListener;

public final class CameraListener implements ViewListener, RenderModeListener, Disposable {
	public CameraInputController controller;

	@Override
	public final void onBackgroundCapture(final CameraState c) {
		final CameraInputController input = controller;
		final Vector3 position = c.position;
		final Vector3 direction = c.direction;
		final Vector3 up = c.up;
		// Values are copied into the snapshot's own vectors, because the controller's snapshot
		// field is final and cannot be replaced.
		input.snapshot.position.set(position.x, position.y, position.z);
		input.snapshot.direction.set(direction.x, direction.y, direction.z);
		input.snapshot.up.set(up.x, up.y, up.z);
	}

	@Override
	public final void onPoseCaptured(final CameraState c) {
	}

	@Override
	public final void onModeChanged(final RenderMode oldMode, RenderMode newMode) {
	}

	/** Enables camera dragging when entering the Y-up edition mode, resets it when leaving that mode. */
	@Override
	public final void onModeChangedWithTransition(final RenderMode oldMode, RenderMode nextMode, UpdateListener changeRenderHack) {
		if ((oldMode == RenderMode.RENDER_MODE_FREEZE || oldMode == RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER)
				&& nextMode == RenderMode.RENDER_MODE_Y_UP_EDITION) {
			final CameraInputController input = controller;
			input.dragEnabled = true;
			input.gizmo.show();
			final Vector32 direction = input.renderer.perspectiveCamera.getDirection();
			// Dropping y keeps only the horizontal heading: (0.6, 0.8, 0) becomes (0.6, 0, 0) and
			// normalizes to (1, 0, 0), the axis that horizontal drag rotates around.
			direction.y = 0.0f;
			input.endPose = direction.copy().normalize();
			input.startPose = direction.cross(Vector32.UP.normalize()).normalize();
		}
		// This also runs when leaving a mode that never enabled dragging, while going from Y-up
		// edition to Y-up edition does neither setup nor reset.
		if (nextMode != RenderMode.RENDER_MODE_Y_UP_EDITION) {
			controller.reset();
		}
	}

	@Override
	public final void dispose() {
		this.controller = null;
	}

	@Override
	public final void onReset() {
	}

}
