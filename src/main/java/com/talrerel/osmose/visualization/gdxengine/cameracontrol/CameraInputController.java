package com.talrerel.osmose.visualization.gdxengine.cameracontrol;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.common.observable.ObservableList;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;

/**
 * Turns single-pointer drags into camera orbits around two axes that the camera listener sets.
 */
public final class CameraInputController extends InputAdapter implements Disposable {

	final private Vector2 lastTouch = new Vector2();
	boolean dragEnabled;
	Vector32 startPose;
	Vector32 endPose;
	/**
	 * The set of listeners you'd like to be notified to the camera's state.
	 */
	public ObservableList<CameraState> listeners;
	/**
	 * The snapshot of the camera's state.
	 */
	public final CameraState snapshot;
	/**
	 * The {@link CameraController} to synchronize.
	 */
	final CameraController renderer;
	/**
	 * The {@link GizmoObj} instance shown while the camera can be dragged.
	 */
	GizmoObj gizmo;

	/**
	 * Default constructor.
	 *
	 * @param camera The {@link CameraController} to update
	 */
	public CameraInputController(final CameraController camera) {
		this.renderer = camera;
		this.gizmo = new GizmoObj();
		// reset uses gizmo, so the gizmo must be created before this call.
		this.reset();
		this.listeners = new ObservableList<>();
		this.snapshot = new CameraState();
	}

	/** Called when this instance is no longer in use. */
	@Override
	public final void dispose() {
		if (this.gizmo != null) {
			this.gizmo.remove();
		}
		if (this.listeners != null) {
			this.listeners.clear();
		}
		this.gizmo = null;
		this.listeners = null;
	}

	public final void reset() {
		this.dragEnabled = false;
		// Throws after dispose, because dispose sets gizmo to null.
		this.gizmo.hide();
		this.startPose = this.endPose = null;
	}

	/**
	 * {@link InputAdapter} method override.
	 */
	@Override
	public final boolean touchDown(final int x, final int y, final int pointer, final int button) {
		// Only the first pointer is handled; other pointers fall through to later processors.
		if (this.dragEnabled && pointer == 0) {
			this.lastTouch.set(x, y);
			return true;
		}

		return false;
	}

	/**
	 * {@link InputAdapter} method override.
	 */
	@Override
	public final boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
		if (this.dragEnabled && pointer == 0) {
			final Vector32 position = this.renderer.perspectiveCamera.getPosition();
			final Vector32 direction = this.renderer.perspectiveCamera.getDirection();
			final Vector32 up = this.renderer.perspectiveCamera.getUp();
			// The camera pose is recorded in the snapshot only when the drag ends, not on every
			// move.
			this.snapshot.position.set(position.x, position.y, position.z);
			this.snapshot.direction.set(direction.x, direction.y, direction.z);
			this.snapshot.up.set(up.x, up.y, up.z);
			return true;
		}

		return false;
	}

	/**
	 * {@link InputAdapter} method override.
	 */
	@Override
	public final boolean touchDragged(final int x, final int y, final int pointer) {
		if (this.dragEnabled && pointer == 0) {
			final Vector2 delta = new Vector2(this.lastTouch.x - x, this.lastTouch.y - y);
			// Pixel deltas are scaled by screen density times 0.03. At density 2, a 10 pixel drag
			// gives 0.6.
			delta.scl(Gdx.graphics.getDensity() * 0.03f);

			// endPose and startPose must be set, as when entering Y-up edition. Horizontal
			// movement turns around endPose and vertical movement around startPose.
			this.renderer.perspectiveCamera.rotate(this.endPose, delta.x);
			this.renderer.perspectiveCamera.rotate(this.startPose, delta.y);

			final Vector32 pos = this.renderer.perspectiveCamera.getPosition();
			// The position is turned by the same angles, so the camera orbits instead of only
			// turning in place.
			pos.rotateAroundAxis(this.endPose, delta.x);
			pos.rotateAroundAxis(this.startPose, delta.y);
			this.renderer.perspectiveCamera.setPosition(pos.x, pos.y, pos.z);
			this.renderer.perspectiveCamera.update();

			// The last point is updated every move, so each delta is measured from the previous
			// event.
			this.lastTouch.set(x, y);
			return true;
		}

		return false;
	}
}
