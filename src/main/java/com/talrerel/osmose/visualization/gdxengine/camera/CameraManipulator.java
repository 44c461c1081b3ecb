package com.talrerel.osmose.visualization.gdxengine.camera;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

/**
 * This abstract class handles the possible interaction with the camera, by providing common logic
 * for all modes of interaction.
 */
public abstract class CameraManipulator {
  
  /** Enable Reset. */
  public boolean resetEnabled;

  /** Input is handed to this manipulator only while true; camera animations turn it off. */
  public boolean inputEnabled = true;
  
  /** Flags used for movement. */
  protected boolean moveForward;
  
  protected boolean moveBackward;
  
  protected boolean moveRight;
  
  protected boolean moveLeft;
  
  /** Default camera settings. */
  protected Vector3 storedPosition = new Vector3();
  
  private final Vector3 storedDirection = new Vector3();
  
  private final Vector3 storedUp = new Vector3();
  
  /** Mode of Camera Manipulation. */
  protected ManipulatorMode mode;
  
  /** The camera used for the scene. */
  protected final Camera camera;
  
  /** The associated camera controller. */
  protected CameraController controller;
  
  /**
   * Constructor with a put permission to the camera, the camera controller and the camera manipulation mode.
   */
  protected CameraManipulator(
      final ManipulatorMode pMode, final Camera pCamera, final CameraController pController) {
    mode = pMode;
    camera = pCamera;
    controller = pController;
    
    // The initial stored state is the controller's position, unit direction towards its target and
    // its up vector.
    final Vector3 position = controller.position;
    final Vector3 direction = controller.target.cpy().sub(controller.position).nor();
    final Vector3 up = controller.up;
    this.storeState(position, direction, up);
  }
  
  /** Sets the default camera values which can be used later for reset mode. */
  protected final void storeState(
      final Vector3 pStoredPosition,
      final Vector3 pStoredDirection,
      final Vector3 pStoredUp) {
    // Null arguments leave the matching stored vector unchanged, so callers may update a subset.
    if (pStoredPosition != null) {
      storedPosition.set(pStoredPosition);
    }
    if (pStoredDirection != null) {
      storedDirection.set(pStoredDirection);
    }
    if (pStoredUp != null) {
      storedUp.set(pStoredUp);
    }
  }
  
  /** Returns the current used Manipulator Mode. */
  public final ManipulatorMode getMode() {
    return mode;
  }
  
  /** Applies the current settings of the camera to the camera. */
  protected final void applyState(
      final Vector3 pStoredPosition,
      final Vector3 pStoredDirection,
      final Vector3 pStoredUp) {
    // Null arguments leave the matching camera vector unchanged.
    if (pStoredPosition != null) {
      camera.position.set(pStoredPosition);
    }

    if (pStoredDirection != null) {
      camera.direction.set(pStoredDirection);
    }

    if (pStoredUp != null) {
      camera.up.set(pStoredUp);
    }
  }
  
  /** Reads the current state of the camera to the current parameters. */
  public final void readState(final Vector3 pPosition, final Vector3 pDirection, final Vector3 pUp) {
    // Copies into the caller's vectors so they can be edited without touching the camera until
    // applyState.
    pPosition.set(camera.position);
    pDirection.set(camera.direction);
    pUp.set(camera.up);
  }
  
  /**
   * Resets the camera, for example when the Space bar on the keyboard is pressed.
   * Check also, if this mode is allowed.
   */
  public void resetCamera(final boolean pOrbit) {
    // The pOrbit argument is not used here; reset restores the controller's position, target
    // direction and up, not the stored state.
    if (resetEnabled) {
      camera.position.set(controller.position);
      camera.direction.set(controller.target.cpy().sub(controller.position).nor());
      camera.up.set(controller.up);
    }
  }
  
  /** Returns the current used camera. */
  public final Camera getCamera() {
    return camera;
  }
  
  /** Update method for the manipulator. */
  public abstract void update();
  
  public abstract void keyDown(final int pKeycode);
  
  public abstract void touchDragged(final int pScreenx, final int pScreeny, final int pPointer);
  
  public abstract void touchDown(
      final int pScreenx, final int pScreeny, final int pPointer, final int pButton);
  
  public abstract void keyUp(final int pKeycode);
  
  public abstract void touchUp(
      final int pScreenx, final int pScreeny, final int pPointer, final int pButton);
  
  public abstract void keyTyped(final int pCharacter);

  /** Mouse wheel steps; only desktop sends them, and a manipulator that zooms overrides this. */
  public void scrolled(final int amount) {}
  
  /** Manipulation modes available. */
  public enum ManipulatorMode {
    MANIPULATOR_MODE_TRACKBALL,
    
    MANIPULATOR_MODE_FPS;
  }
}
