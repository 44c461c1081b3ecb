/*
 * Derives a short AR status from the render mode, the tracker phase, the engine kind and
 * initialization, and keeps rendering, camera capture and the background in step with it.
 * setEngine subscribes to the tracker phase, markInitialized allows status 0, and every status
 * change goes through setState, which publishes it on arStatus and switches host rendering only
 * when entering or leaving 0. Outside AR render modes the status is left as it was.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.common.observable.ObservableValue;
import com.talrerel.osmose.callbacks.ArFrameListener;
import com.talrerel.osmose.callbacks.ArSession;
import com.talrerel.osmose.callbacks.ArTracker;
import com.talrerel.osmose.callbacks.TrackingStates;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

import java.nio.FloatBuffer;

// AR SESSION CONTROLLER
public final class ArSessionController {
	public final ObservableValue<ArFrameListener.PointCloudMode> pointCloudMode = new ObservableValue<>(ArFrameListener.PointCloudMode.PT_CLOUD_DISABLE);
	/**
	 * Starts at 1, matching the state field that setState compares against.
	 */
	public final ObservableValue<Short> arStatus = new ObservableValue<>((short) 1);
	private final RenderControl host;
	TrackingStates trackable;
	public boolean arEngine;
	/**
	 * Set when AR mode is entered without an AR engine; resumeTracking then aligns the scene to
	 * the anchor once and clears it.
	 */
	boolean pendingRender;
	ArTracker.EngineType engineType;
	TrackingStates.TrackingPhase trackingState;
	TrackingStates.TrackingPhase lastTrackingState;
	private boolean initialized;
	private short state = 1;

	ArSessionController(RenderControl host) {
		this.host = host;
	}

	public void setEngine(ArSession tracker) {
		if (tracker != null) {
			trackable = tracker.getState();
			// Each non-null call subscribes one more listener that writes the phase into
			// trackingState.
			trackable.observePhase().subscribe(new ArSessionController$1(this));
			// Only ARCore and ARKit count as an AR engine; any other engine type takes the
			// non-engine path in updateArState and isReady.
			arEngine = tracker.getTracker().getEngine().equals(ArTracker.EngineType.ARCORE_ENGINE) || tracker.getTracker().getEngine().equals(ArTracker.EngineType.ARKIT_ENGINE);
			engineType = tracker.getTracker().getEngine();
		}
		else {
			// A null session clears the tracker and the engine flag but leaves engineType and
			// trackingState as they were.
			trackable = null;
			arEngine = false;
		}
	}

	public void updateRenderMode() {
		switch (getMode()) {
			case RENDER_MODE_AR:
				if (arEngine) {
					// Clears the remembered phase, then recomputes the status without forcing the
					// stopped state.
					lastTrackingState = null;
					updateArState(false);
				}
				else {
					pendingRender = true;
				}
				return;
			case RENDER_MODE_WHITE_PAGE_VIEWER:
				getScene().alignToAnchor();
				return;
		}
	}

	final void positionScene(Vector3 position, Quaternion rotation) {
		// Forces the stopped path: with an AR engine the status becomes 2; without one it is 0
		// only if initialized and still INITIALIZING, otherwise 2.
		updateArState(true);
		SceneManager scene = getScene();
		// A lone furniture item with no room is moved and rotated itself; any other scene is
		// translated as a whole and the rotation goes unused.
		if (scene.furnitures.size == 1 && !scene.hasRoom()) {
			Furniture2 oneItem = scene.furnitures.first();
			oneItem.setPosition(position.x, position.y, position.z, false);
			oneItem.setRotation(rotation, false);
			// only one item, so notify
			scene.notifyPositions(scene.furnitures);
		}
		else {
			// place the scene
			scene.translateTo(position);
		}
		syncBackground(false);
		// After placement the point cloud is hidden and the camera background cleared.
		pointCloudMode.set(ArFrameListener.PointCloudMode.PT_CLOUD_DISABLE);
		setBackgroundBuffer(null, null);
	}

	final void markInitialized() {
		// Only the first call recomputes the status; later calls do nothing.
		if (!initialized) {
			initialized = true;
			updateArState(false);
		}
	}

	public final boolean isTracking() {
		return trackingState == TrackingStates.TrackingPhase.TRACKING;
	}

	/**
	 * @return current render mode of the scene
	 */
	final RenderManager.RenderMode getMode() {
		return host.getRenderMode().mode;
	}

	final SceneManager getScene() {
		return host.getSceneRenderer();
	}

	final void pauseTracking() {
		// With an AR engine, pausing drops the camera frame and shows the point cloud instead;
		// status and capture are recomputed either way.
		if (arEngine) {
			// show only the point cloud
			setBackgroundBuffer(null, null);
			pointCloudMode.set(ArFrameListener.PointCloudMode.PT_CLOUD_ENABLE);
		}
		updateArState(false);
		syncBackground(false);
	}

	final void resumeTracking() {
		syncBackground(false);
		updateArState(false);
		// The alignment deferred by updateRenderMode runs here once.
		if (pendingRender) {
			getScene().alignToAnchor();
			pendingRender = false;
		}
	}

	/**
	 * @return true if the AR status was forced to 2
	 */
	private boolean isLimited() {
		return state == 2;
	}

	/**
	 * Updates the AR session status.
	 */
	public final void updateArState(boolean forceStopped) {

		if (!getMode().isAR) {
			return;
		}
		boolean isProcessing = false;

		if (initialized) {
			if (!arEngine) {
				isProcessing = trackingState == TrackingStates.TrackingPhase.INITIALIZING;
			}
			else if (!forceStopped) {
				// With an AR engine, status 0 needs TRACKING and a current status other than 2, so
				// leaving 2 takes two calls: while tracking, the first call from 2 yields 1 and
				// the next yields 0.
				isProcessing = isTracking() && !isLimited();
			}
		}

		if (isProcessing) {
			setState((short) 0);
		}
		else if (forceStopped) {
			setState((short) 2);
		}
		else {
			setState((short) 1);
		}
	}

	// AR SESSION NOTIFICATION
	final void setState(short status) {
		// Repeating the same status is a no-op, so arStatus.set is only called on a real change.
		if (this.state == status) {
			return;
		}
		boolean prevRendered = this.state == 0;
		this.state = status;
		boolean newRendered = this.state == 0;
		// Host rendering is switched only when crossing to or from 0; a change from 1 to 2 just
		// publishes the new value.
		if (prevRendered != newRendered) {
			host.setRendering(newRendered);
		}
		arStatus.set(this.state);
	}

	/**
	 * @return true if the session is ready to render
	 */
	private boolean isReady() {
		if (getMode().isAR) {
			if (arEngine) {
				// With an AR engine, readiness needs TRACKING, status 2 and initialization;
				// without one only TRACKING; outside AR modes the session always counts as ready.
				return isTracking() && isLimited() && initialized;
			}
			return isTracking();
		}
		return true;
	}

	/**
	 * Enables the AR capture when the session is ready, disables it otherwise.
	 *
	 * @param forceDisable true to leave the capture unchanged when the session is ready
	 */
	public final void syncBackground(boolean forceDisable) {
		if (isReady()) {
			if (!forceDisable) {
				host.setArCapture(true);
			}
		}
		else {
			// When not ready, capture is switched off whatever forceDisable says.
			host.setArCapture(false);
		}
	}

	public final void setBackgroundBuffer(FloatBuffer frameBuffer, float[] projectionMatrix) {
		if (frameBuffer != null) {
			// A missing projection falls back to an identity matrix; a given array is copied into
			// a new Matrix4.
			Matrix4 projMatrix = projectionMatrix == null ? new Matrix4() : new Matrix4(projectionMatrix);
			host.updateBackground(true, frameBuffer, projMatrix);
		}
		else {
			// A null frame buffer clears the background and the projection argument is ignored.
			host.updateBackground(false, null, null);
		}
	}
}
