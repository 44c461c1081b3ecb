/*
 * Command that runs only when a tracking manager exists. It can first show every object of the
 * scene again, then ticks the interaction state. Last, if tracking is enabled and a tweener
 * exists, it updates the camera with a step chosen by the animate flag.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;

public final class AnimateLoadCommand extends Command {
  public boolean animate;
  public boolean resetAnimation;

  public AnimateLoadCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdAnimateLoad";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    // Without a tracking manager nothing runs, not even the reset or the tick.
    if (null != this.engine.trackingManager) {

      if (this.resetAnimation) {
        this.engine.objectTree.showAll();
      }

      this.engine.interactionState.tickAugmentedReality();
      final CameraInputHandler trackingManager = this.engine.trackingManager;
      if (trackingManager.enabled && trackingManager.fpsController.tweener != null) {
        // With animate set the update gets 0.0F, otherwise 4.0F; a null tweener skips the update
        // entirely.
        trackingManager.fpsController.tweener.updateCamera(this.animate ? 0.0F : 4.0F);
      }
    }
  }

}
