package com.talrerel.osmose.visualization.gdxengine.camera;

import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * This extension of CameraManipulator adds the functionality of navigation through the scene with
 * mouse and keyboard commands similar to a FPS.
 */
public final class FpsCameraManipulator extends CameraManipulator implements Disposable {
  
  /** Linear speed of the camera. */
  private final float moveSpeed = 30;
  
  /** Rotation speed of the camera */
  private final float lookSpeed = 0.3f;
  
  /** Time of last event. */
  private long lastTime;
  
  /** Negative and positive signs for moving and rotation directions. */
  private final int negativeSign = -1;
  
  private final int positiveSign = 1;
  
  /** Boolean value to determine if the left mouse button is pressed. */
  private boolean dragging = false;
  
  /** Last mouse position. */
  private final Vector2 lastTouch = new Vector2();
  
  /** Constructor with write permission to a camera and a cameracontroller. */
  protected FpsCameraManipulator(final Camera pCamera, final CameraController pController) {
    super(ManipulatorMode.MANIPULATOR_MODE_FPS, pCamera, pController);
    // FPS mode always allows reset by SPACE.
    resetEnabled = true;
  }
  
  /**
   * Handles the possible key states and modifies the camera and move booleans if necessary.
   * Constants are used to refer to keystates that are relevant for the FPS mode.
   * SPACE key is used to reset the camera in that case.
   */
  @Override public final void keyDown(final int pKeycode) {
    switch (pKeycode) {
      case Keys.UP: moveForward = true; break;
      case Keys.RIGHT: moveRight = true; break;
      case Keys.LEFT: moveLeft = true; break;
      case Keys.DOWN: moveBackward = true; break;
      case Keys.SPACE: resetCamera(false); break;
      default:
    }
  }
  
  /** Handles the possible key states and modifies the camera and move booleans if necessary. */
  @Override public final void keyUp(final int pKeycode) {
    switch (pKeycode) {
      case Keys.UP: moveForward = false; break;
      case Keys.RIGHT: moveRight = false; break;
      case Keys.LEFT: moveLeft = false; break;
      case Keys.DOWN: moveBackward = false; break;
      default:
    }
  }
  
  /** Records the touch position when the left mouse button is pressed. */
  @Override public final void touchDown(
      final int pScreenx, final int pScreeny, final int pPointer, final int pButton) {
    if (pButton == Buttons.LEFT) {
      lastTouch.set(pScreenx, pScreeny);
      if (!dragging) {
        dragging = true;
      }
    }
  }
  
  /** Sets dragging boolean to false if the left button is released. */
  @Override public final void touchUp(
      final int pScreenx, final int pScreeny, final int pPointer, final int pButton) {
    if (pButton == Buttons.LEFT) {
      dragging = false;
    }
  }
  
  @Override public final void touchDragged(
      final int pScreenx, final int pScreeny, final int pPointer) {
    if (dragging) {
      // Deltas are taken against the previous event position, which is updated even when not
      // dragging, so a drag never starts with a jump.
      final float deltaLookX = pScreenx - lastTouch.x;
      final float deltaLookY = pScreeny - lastTouch.y;
      final Vector3 position = new Vector3();
      final Vector3 direction = new Vector3();
      final Vector3 up = new Vector3();
      readState(position, direction, up);
      // Up is forced to world Y, so yaw always turns about the vertical axis and any roll is
      // discarded.
      up.set(Vector3.Y);
      // Horizontal mouse movement yaws the view; the negative sign makes dragging right turn the
      // view left, at 0.3 degrees per pixel.
      direction.rotate(
          up, deltaLookX * lookSpeed * negativeSign
      );
      direction.nor();
      
      // Pitch axis is up crossed with direction, which lies horizontal; it degenerates when
      // looking straight up or down.
      direction.rotate(
          up.cpy().crs(direction.cpy()).nor(), deltaLookY * lookSpeed * positiveSign
      );
      direction.nor();
      applyState(position, direction, up);
    }
    lastTouch.set(pScreenx, pScreeny);
  }
  
  /** Moves the camera according to the pressed movement keys and the elapsed time. */
  @Override public final void update() {
    final long now = TimeUtils.millis();
    // On the first call lastTime is 0, so delta becomes 0 instead of the whole epoch time.
    if (lastTime == 0) {
      lastTime = now;
    }
    // Elapsed time is scaled to frames of 16 ms, so moveSpeed is units per 16 ms: 32 ms elapsed
    // gives delta 2 and a step of 60 units.
    final float delta = (now - lastTime) / 16f;
    final Vector3 position = new Vector3();
    final Vector3 direction = new Vector3();
    final Vector3 up = new Vector3();
    readState(position, direction, up);
    up.set(Vector3.Y);
    // Right vector is up crossed with direction, which points to the camera's left; hence
    // moveRight scales it negatively.
    final Vector3 right = up.cpy().crs(direction.cpy()).nor();
    if (moveRight) {
      // Right is copied before scaling, so when both left and right are held the two steps
      // cancel.
      position.add(right.cpy().scl(delta * -moveSpeed));
    }
    if (moveLeft) {
      position.add(right.scl(delta * moveSpeed));
    }
    if (moveForward) {
      // Direction is copied before scaling so the stored view direction keeps unit length.
      position.add(direction.cpy().nor().scl(0 + (delta * moveSpeed)));
    }
    if (moveBackward) {
      position.add(direction.cpy().nor().scl(delta * -moveSpeed));
    }
    lastTime = now;
    applyState(position, direction, up);
  }
  
  @Override public final void keyTyped(final int pCharacter) {}
  
  @Override public final void dispose() {}
}
