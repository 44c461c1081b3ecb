/*
 * Routes libGDX input events to whichever camera manipulator is active, and forwards focus,
 * animation and state requests to the TrackballController held in fpsController. Every input
 * method returns false, leaving the event available to any other processor. Events reach the
 * manipulator only while enabled, the manipulator accepts input and, for touches and scrolling,
 * input is not locked. Render mode callbacks turn handling on for the viewer mode and off for
 * editing, AR and freeze modes, and disabling drops both manipulators so the next enable creates
 * fresh ones. On desktop the S key swaps manipulators, carrying position, up and target across.
 */
package com.talrerel.osmose.visualization.gdxengine.camera;

import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderModeListener;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderPass;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

public final class CameraInputHandler implements InputProcessor, RenderModeListener, RenderPass {

    /**
     * Records where the latest accepted touch started.
     */
    private final Vector2 touchPoint = new Vector2();

    /**
     * The wrapped camera.
     */
    public final PerspectiveCamera camera;
    /**
     * Receives the input events; null while disabled, set to fpsController by enable.
     */
    public CameraManipulator activeController;
    public boolean enabled;
    protected CameraController listener;
    /**
     * Despite their names, trackballController holds an FpsCameraManipulator and fpsController a
     * TrackballController; enable makes fpsController active.
     */
    public FpsCameraManipulator trackballController;
    public TrackballController fpsController;
    public PoiController scene;
    /**
     * Blocks touch, drag and scroll events but not keys; also forwarded to fpsController.
     */
    private boolean inputLocked;

    /**
     * Creates the input handler.
     *
     * @param camera The perspective display of the 3d scene.
     */
    public CameraInputHandler(final PerspectiveCamera camera) {
        this.camera = camera;
        activeController = null;
        enabled = false;
        inputLocked = false;
    }

    /**
     * Vertical field of view in degrees that fits the smaller screen side; e.g. 800 x 600 gives 2
     * * atan(0.375), about 41.1, and 600 x 800 gives 2 * atan(0.5), about 53.1.
     */
    public static double computeFieldOfView(final float width, final float height) {
        return Math.atan(0.5f * height / Math.max(width, height)) * 2.0 * MathUtils.radiansToDegrees;
    }

    public final void setInputLocked(final boolean value) {
        inputLocked = value;
        if (fpsController != null) {
            fpsController.setInputLocked(value);
        }
    }

    /**
     * Passed to manipulators created afterwards; existing manipulators keep the listener they were
     * built with.
     */
    public final void setListener(final CameraController cameraController) {
        listener = cameraController;
    }

    /**
     * Ignored unless handling is enabled and a manipulator is active.
     */
    public final void setHoming(final boolean homingEnabled) {
        if (enabled && activeController != null) {
            activeController.resetCamera(homingEnabled);
        }
    }

    // =========================================================================================================
    // Input processing
    //
    @Override
    public final boolean keyDown(final int keycode) {
        // The S key switches between the manipulators on desktop
        if (Input.Keys.S == keycode && Application.ApplicationType.Android != Gdx.app.getType() && enabled) {
            final Vector3 position = new Vector3();
            final Vector3 up = new Vector3();
            final Vector3 target = new Vector3();

            // readState and applyState take position, up and target in the same order, so the new
            // manipulator starts where the old one was.
            activeController.readState(position, up, target);
            // A manipulator reporting MANIPULATOR_MODE_TRACKBALL is replaced by the
            // trackballController field and one reporting MANIPULATOR_MODE_FPS by fpsController;
            // any other mode keeps the current one.
            switch (activeController.getMode()) {
                case MANIPULATOR_MODE_TRACKBALL:
                    activeController = trackballController;
                    break;
                case MANIPULATOR_MODE_FPS:
                    activeController = fpsController;
                    break;
                default:
                    break;
            }
            activeController.applyState(position, up, target);
        }
        // Key events still reach the manipulator while inputLocked is set.
        if (enabled && activeController != null && activeController.inputEnabled) {
            activeController.keyDown(keycode);
        }
        return false;
    }

    @Override
    public final boolean keyUp(final int keycode) {
        if (enabled && activeController != null && activeController.inputEnabled) {
            activeController.keyUp(keycode);
        }
        return false;
    }

    @Override
    public final boolean keyTyped(final char character) {
        return false;
    }

    @Override
    public final boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        if (enabled && activeController != null && activeController.inputEnabled && !inputLocked) {
            touchPoint.set(screenX, screenY);
            activeController.touchDown(screenX, screenY, pointer, button);
        }
        return false;
    }

    @Override
    public final boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        if (enabled && activeController != null && activeController.inputEnabled && !inputLocked) {
            activeController.touchUp(screenX, screenY, pointer, button);
        }
        return false;
    }

    @Override
    public final boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        if (enabled && activeController != null && activeController.inputEnabled && !inputLocked) {
            activeController.touchDragged(screenX, screenY, pointer);
        }
        return false;
    }

    @Override
    public final boolean mouseMoved(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public final boolean scrolled(final float amountX, final float amountY) {
        if (enabled && activeController != null && activeController.inputEnabled && !inputLocked) {
            // amountY is truncated toward zero, so a fractional scroll such as 0.5 arrives as 0.
            activeController.scrolled((int) amountY);
        }
        return false;
    }

    /**
     * Starts handling user input, creating the manipulators if needed.
     * <p>
     * {@link #disable()} stops it and drops the manipulators.
     */
    public final void enable() {
        enabled = true;
        if (fpsController == null) {
            // Created lazily, so manipulators built earlier by setScene are kept.
            fpsController = new TrackballController(camera, listener, scene, SceneController.defaultQuality);
        }
        if (trackballController == null) {
            trackballController = new FpsCameraManipulator(camera, listener);
        }
        // Always starts in fpsController, even if S had switched to the other manipulator before a
        // disable.
        activeController = fpsController;
    }

    /**
     * Dropping the manipulators discards their state; a later enable builds new ones.
     */
    public final void disable() {
        enabled = false;
        trackballController = null;
        fpsController = null;
        activeController = null;
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void onResize(final int width, final int height) {
    }

    @Override
    public final void update() {
    }

    /**
     * Advances the active manipulator once per render pass while handling is enabled.
     */
    @Override
    public final void updateListeners() {
        if (enabled && activeController != null) {
            activeController.update();
        }
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onModeChangedWithTransition(
            final RenderManager.RenderMode old,
            final RenderManager.RenderMode target,
            final UpdateListener view
    ) {
        // Only the viewer mode enables handling; the listed editing, AR, freeze and pointer modes
        // disable it, and any other mode leaves it unchanged.
        switch (target) {
            case RENDER_MODE_VIEWER:
                enable();
                break;
            case RENDER_MODE_WHITE_PAGE_VIEWER:
            case RENDER_MODE_Y_UP_EDITION:
            case RENDER_MODE_LINE_EDITOR:
            case RENDER_MODE_WHITE_PAGE_EDITOR:
            case RENDER_MODE_AR:
            case RENDER_MODE_FREEZE:
            case RENDER_MODE_CORNER_POINTER:
            case RENDER_MODE_EDITOR:
                disable();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSurfaceChanged() {
    }

    @Override
    public final void onModeChanged(final RenderManager.RenderMode old, final RenderManager.RenderMode target) {
        // Entering viewer mode resets the camera with homing on, which setHoming only does while
        // enabled with an active manipulator.
        if (target == RenderManager.RenderMode.RENDER_MODE_VIEWER) {
            setHoming(true);
        }
    }

    /**
     * Replaces both manipulators unconditionally and does not change activeController, so it may
     * still point at a previous manipulator.
     */
    public final void setScene(final PoiController controller) {
        scene = controller;
        trackballController = new FpsCameraManipulator(
                camera,
                listener
        );
        fpsController = new TrackballController(camera, listener, controller, SceneController.defaultQuality);
    }

    /**
     * focusPoi, setAnimationFlags, setAnimating and frameNode dereference fpsController directly,
     * so enable or setScene must have run first.
     */
    public final void focusPoi(final BasePoint point, final Furniture2 node, final boolean parent) {
        fpsController.startFocus(point, node, parent);
    }

    public final void setAnimationFlags(final boolean rerender, final boolean immediate) {
        fpsController.setAnimationFlags(rerender, immediate);
    }

    public final void setAnimating(final boolean value) {
        fpsController.setAnimating(value);
    }

    public final void frameNode(Furniture2 node, final boolean fast) {
        fpsController.focusOnGroup(node, fast);
    }

    public final CameraState computeCameraState(final CameraAnimator.CameraSettings settings) {
        // Returns null while no TrackballController exists.
        return fpsController != null ? fpsController.computeCameraState(settings) : null;
    }

    /**
     * Applies the state without animation; a no-op while fpsController is null.
     */
    public final void applyBounds(final CameraState state) {
        if (fpsController != null) {
            fpsController.restoreState(state);
        }
    }

    /**
     * Stored on the TrackballController; a no-op while none exists.
     */
    public final void setConstraint(final ScreenshotRenderer.RenderMode state) {
        if (fpsController != null) {
            fpsController.state = state;
        }
    }
}
