/*
 * Command that hands a newly built CameraState to each registered ViewListener while the AR
 * controller reports tracking, and throws a RuntimeException otherwise; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.rendering.ViewListener;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class CapturePoseCommand extends Command {
  public CapturePoseCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdCapturePose";
    // rollbackOnError is cleared, so this command opts out of the base Command's error handling
    // flag, which covers the exception thrown below.
    this.rollbackOnError = false;
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    // Tracking is read once, so the notify branch and the throw branch always agree.
    final boolean isAr = this.engine.arController.isTracking();
    if (isAr) {
      final CameraState cameraState = new CameraState();
      for (final ViewListener listener : this.engine.listeners) {
        listener.onPoseCaptured(cameraState);
      }
    }

    if (!isAr) {
      throw new RuntimeException("Not in AR Following mode");
    }
  }

}
