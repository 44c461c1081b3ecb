/*
 * Builds an orthographic and a perspective camera from the default engine plug-in at construction
 * and registers itself with Referencer as the camera provider. Afterwards it keeps both viewports
 * matched to the surface size, hands the perspective camera and the current render mode to
 * RenderSettings on bindCamera, and copies the perspective pose to and from a CameraState. The
 * renderer passed in is read for its current mode on binding and on resize.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.pipeline.Camera2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.rendering.ViewListener;

/**
 * Controls the camera and view calls from the provided environment.
 *
 * <ul>
 *     <li>Calls {@link Referencer#setCameraProvider} during initialization.</li>
 *     <li>Creates {@link Camera2.OrthographicCamera2} from {@link EnginePlugInManager.EnginePlugIn#getOrthographicCamera()}.</li>
 *     <li>Sets viewport and updates {@link #orthoCamera}.</li>
 *     <li>Computes the camera distance from {@link CameraInputHandler#fieldOfView} and visualization size.</li>
 *     <li>Creates the {@link Camera2.PerspectiveCamera2} using {@link EnginePlugInManager.EnginePlugIn#getPerspectiveCamera()}.</li>
 * </ul>
 *
 *
 * @see Referencer
 * @see EnginePlugInManager.EnginePlugIn#getOrthographicCamera()
 * @see EnginePlugInManager.EnginePlugIn#getPerspectiveCamera()
 */
public final class CameraController implements ViewListener, RenderPass {

	/**
	 * Used as the perspective camera's starting position, so it begins at (2000, 2000, 2000)
	 * looking at the origin.
	 */
	private final Vector32 maxBounds = new Vector32(2000, 2000, 2000);
	public final Vector32 cameraPosition = new Vector32();
	public Camera2.OrthographicCamera2 orthoCamera;
	public Camera2.PerspectiveCamera2  perspectiveCamera;
	/**
	 * Field of view computed once from the startup size; refreshViewport reapplies this value even
	 * after the size has changed.
	 */
	private final float diagonal;
	private final RenderManager renderer;

	public CameraController(RenderManager renderer) {
		// CAMERA
		EnginePlugInManager.EnginePlugIn engine = EnginePlugInManager.getDefault();
		float w = engine.getSize().getWidth();
		float h = engine.getSize().getHeight();
		orthoCamera = engine.getOrthographicCamera();
		orthoCamera.updateViewport();
		// The direction is half the size, negated; for a 1080 by 1920 surface it is (-540, -960,
		// 0).
		orthoCamera.setDirection(-w / 2.0f, -h / 2.0f, 0f);
		orthoCamera.update();
		diagonal = (float) CameraInputHandler.computeFieldOfView(w, h);
		perspectiveCamera = engine.getPerspectiveCamera();
		perspectiveCamera.setPosition(maxBounds);
		perspectiveCamera.setFieldOfView(diagonal);
		// The width and height are kept as the viewport size, and onResize compares against both.
		perspectiveCamera.setViewportWidth(w);
		perspectiveCamera.setViewportHeight(h);
		perspectiveCamera.lookAtOrigin();
		// Near and far planes of 200 and 50000 bound the depth range the perspective camera
		// covers.
		perspectiveCamera.setNear(200.0f);
		perspectiveCamera.setFar(50000.0f);
		perspectiveCamera.update();
		// REFERENCIAL
		Referencer.getInstance().setCameraProvider(this);
		this.renderer = renderer;
	}

	public void refreshViewport() {
		// Skipped when no perspective camera exists; the current width and height are applied, but
		// the field of view stays at the startup value.
		if (perspectiveCamera != null) {
			perspectiveCamera.setFieldOfView(diagonal);
			perspectiveCamera.setViewportWidth(EnginePlugInManager.getDefault().getSize().getWidth());
			perspectiveCamera.setViewportHeight(EnginePlugInManager.getDefault().getSize().getHeight());
		}
	}

	@Override
	public final void bindCamera() {
		Camera2.PerspectiveCamera2 perspectiveCamera = this.perspectiveCamera;
		RenderManager.RenderMode newMode = renderer.mode;
		// Binding always turns 2D editing off and gives the scene renderer the perspective camera
		// before the current mode is applied.
		RenderSettings.getInstance().editor2D = false;
		RenderSettings.getInstance().sceneRenderer.environment = perspectiveCamera;
		RenderSettings.getInstance().applyRenderMode(newMode);
	}

	@Override
	public final void onResize(int width, int height) {
		// Sizes are compared after truncating the stored viewport to int, so the perspective
		// camera is only touched when the size really changed.
		if (perspectiveCamera != null && (width != (int) perspectiveCamera.getViewportWidth() || height != (int) perspectiveCamera.getViewportHeight())) {
			perspectiveCamera.setViewportWidth(width);
			perspectiveCamera.setViewportHeight(height);
			// In AR, corner pointer, freeze and white page viewer modes the field of view is kept;
			// every other mode recomputes it from the new size.
			if (renderer.mode != RenderManager.RenderMode.RENDER_MODE_AR
					&& renderer.mode != RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER
					&& renderer.mode != RenderManager.RenderMode.RENDER_MODE_FREEZE
					&& renderer.mode != RenderManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER) {
				perspectiveCamera.setFieldOfView((float) CameraInputHandler.computeFieldOfView(width, height));
			}
			perspectiveCamera.update();
		}
		// The orthographic camera is resized and updated on every call, even when the size is
		// unchanged.
		if (orthoCamera != null) {
			orthoCamera.setViewportSize(width, height);
			orthoCamera.update();
		}
	}

	@Override
	public final void onPause() {
		// Recomputes both cameras' matrices; both cameras must be non-null here.
		orthoCamera.update();
		perspectiveCamera.update();
	}

	// onPoseCaptured and onBackgroundCapture copy the perspective camera state to and from a CameraState
	@Override
	public final void onPoseCaptured(CameraState state) {
		if (perspectiveCamera != null) {
			Vector32 position = perspectiveCamera.getPosition();
			Vector32 target = perspectiveCamera.getDirection();
			Vector32 up = perspectiveCamera.getUp();

			state.position.set(position.x, position.y, position.z);
			state.target.set(target.x, target.y, target.z);
			state.up.set(up.x, up.y, up.z);
			// The field of view is stored in the distance slot, and onBackgroundCapture reads it
			// back as the field of view, so the two stay paired.
			state.distance = perspectiveCamera.getFieldOfView();
		}
	}

	@Override
	public final void onBackgroundCapture(CameraState state) {
		if (perspectiveCamera != null) {
			// Restores the values saved by onPoseCaptured; no update is called here.
			perspectiveCamera.setPosition(state.position.x, state.position.y, state.position.z);
			// The stored target is set as the camera direction.
			perspectiveCamera.setDirection(state.target.x, state.target.y, state.target.z);
			perspectiveCamera.setUpVector(state.up.x, state.up.y, state.up.z);
			perspectiveCamera.setFieldOfView(state.distance);
		}
	}

	/**
	 * These lifecycle callbacks do no work for the camera controller.
	 */
	@Override
	public final void onResumeState() {
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onDispose() {
	}
}
