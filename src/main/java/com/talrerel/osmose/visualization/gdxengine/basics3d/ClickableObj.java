/*
 * Turns a scene object into a tap target. touchDown records where pointer 0 went down, and touchUp
 * fires the registered listener with copies of the object's world position and rotation if the
 * release lands within the touch slop of that point on both axes. Both handlers do nothing and
 * return false unless a listener is set and enabled is true. With consumeOnHit set, the listener
 * is dropped after one hit. Keyboard, drag, move and scroll events are never handled and return
 * false.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.overlay.TouchController;

public abstract class ClickableObj extends SimpleObj implements InputProcessor {

  /**
   * Screen position of the last accepted touchDown; touchUp measures the release against it.
   */
  private final Vector2 downPoint = new Vector2();
  private UserHitListener listener;
  private boolean consumeOnHit;
  /**
   * Package-private so classes in this package can switch tapping on and off; it is false by
   * default, so no tap is reported until something sets it.
   */
  boolean enabled;

  /**
   * Installs the listener only when none is held; otherwise the current one stays, but
   * consumeOnHit is still overwritten.
   */
  public final void setUserHitListener(final UserHitListener listener, boolean consumeOnHit) {
    if (this.listener == null) {
      this.listener = listener;
    }
    this.consumeOnHit = consumeOnHit;
  }

  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    // Only the first pointer counts, so extra fingers in a multi-touch gesture cannot start a tap.
    if (pointer != 0 || listener == null || !enabled) {
      return false;
    }

    downPoint.set(screenX, screenY);
    return true;
  }

  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    if (pointer != 0 || listener == null || !enabled) {
      return false;
    }
    // A release that drifted further than touchSlop on either axis is treated as a drag, not a
    // tap, and returns false.
    if (TouchController.isWithin(screenX, (int) downPoint.x, TouchController.touchSlop)
        && TouchController.isWithin(screenY, (int) downPoint.y, TouchController.touchSlop)) {
      // Copies are passed, so a listener that edits them (WallDrawingObj clamps the y value) does
      // not change the vectors returned by the getters.
      listener.onUserHit(getWorldPosition().cpy(), getWorldRotation().cpy());
      // One-shot mode: after this, touchDown and touchUp return false until a new listener is
      // installed.
      if (consumeOnHit) {
        listener = null;
      }
      return true;
    }
    return false;
  }

  /** Receives taps on the object. */
  public interface UserHitListener {
    /**
     * Called when the object is tapped.
     *
     * @param point copy of the object's world position
     * @param rotation copy of the object's world rotation
     */
    void onUserHit(Vector3 point, Quaternion rotation);
  }

  @Override
  public boolean keyDown(int keycode) {
    return false;
  }

  @Override
  public boolean keyUp(int keycode) {
    return false;
  }

  @Override
  public boolean keyTyped(char character) {
    return false;
  }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    return false;
  }

  @Override
  public boolean mouseMoved(int screenX, int screenY) {
    return false;
  }

  @Override
  public boolean scrolled(float amountX, float amountY) {
    return false;
  }
}
