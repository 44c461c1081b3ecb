/*
 * Implements the libGDX input, disposal and toolbar-control callbacks with empty bodies. Every
 * event and direction-button method returns false, which reports the event as unhandled so an
 * input chain can pass it on to the next processor. The startMove, startUp and dispose methods do
 * nothing. The constructor only stores the camera controller.
 */
package com.talrerel.osmose.visualization.gdxengine.input;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.toolbar.ControlsListener;
import com.talrerel.osmose.visualization.gdxengine.toolbar.MoveButtonPanel;
import com.talrerel.osmose.visualization.gdxengine.toolbar.UpTogglePanel;

/** InputProcessor implementation that does nothing but provide no-operation methods. */
public final class EmptyInputProcessor implements InputProcessor, Disposable, ControlsListener {
  public UpTogglePanel overlayHandle;
  public MoveButtonPanel hint;

  public boolean enabled;
  public BasePoint selection;

  private final CameraController sceneView;

  /**
   * No method here reads the stored controller or the public fields, so building this object has
   * no effect on the scene or the camera.
   */
  public EmptyInputProcessor(CameraController sceneView) {
    this.sceneView = sceneView;
  }

  @Override
  public void startMove() {}

  @Override
  public boolean forwardPressed(int pointer) {
    // Returning false tells the caller that the button press was not consumed. This is the same
    // answer TouchManipulator gives when no button is held.
    return false;
  }

  @Override
  public void startUp() {}

  @Override
  public boolean backwardPressed(int pointer) {
    return false;
  }

  @Override
  public boolean leftPressed(int pointer) {
    return false;
  }

  @Override
  public boolean rightPressed(int pointer) {
    return false;
  }

  @Override
  public void dispose() {}

  @Override
  public boolean keyDown(final int keycode) {
    return false;
  }

  @Override
  public boolean keyTyped(final char character) {
    return false;
  }

  @Override
  public boolean keyUp(final int keycode) {
    return false;
  }

  @Override
  public boolean mouseMoved(final int screenX, final int screenY) {
    return false;
  }

  @Override
  public boolean scrolled(final float amountX, final float amountY) {
    return false;
  }

  @Override
  public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
    return false;
  }

  @Override
  public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
    return false;
  }

  @Override
  public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
    return false;
  }
}
