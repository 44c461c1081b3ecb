/*
 * Command that stores a zoom value on the scene controller. When a tracking manager with an fps
 * controller exists, it passes the same value to that controller's setAutoRotateDelay; undo does
 * nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class SetZoomCommand extends Command {
  public float zoom;

  public SetZoomCommand(final SceneController engine) {
    super(engine);
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    final SceneController engine = this.engine;
    final float zoom = engine.zoomFactor = this.zoom;
    if (engine.trackingManager != null && engine.trackingManager.fpsController != null) {
      engine.trackingManager.fpsController.setAutoRotateDelay(zoom);
    }
  }

}
