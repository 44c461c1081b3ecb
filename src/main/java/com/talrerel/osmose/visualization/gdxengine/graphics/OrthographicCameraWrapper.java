/*
 * Orthographic camera adapter with y pointing up. updateViewport sizes the viewport to the current
 * screen width and height, and setViewportSize uses the given values. libGDX's setToOrtho also
 * centres the camera on the viewport and updates it.
 */
package com.talrerel.osmose.visualization.gdxengine.graphics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.talrerel.engine.plugin.pipeline.Camera2;

/** Decorator for gl {@link OrthographicCamera} to be used as a {@link
 * com.talrerel.engine.plugin.pipeline.Camera2.OrthographicCamera2}. */
public final class OrthographicCameraWrapper extends CameraWrapper<OrthographicCamera>
    implements Camera2.OrthographicCamera2 {
  public OrthographicCameraWrapper() {
    super(new OrthographicCamera());
  }

  @Override
  public final void updateViewport() {
    camera.setToOrtho(false);
  }

  @Override
  public final void setViewportSize(float viewportWidth, float viewportHeight) {
    camera.setToOrtho(false, viewportWidth, viewportHeight);
  }
}
