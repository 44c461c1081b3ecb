/*
 * Command that stores a POI display mode as the scene controller's view mode. In viewer render
 * mode with an fps controller present, it also passes the mode to that controller's tweener; undo
 * does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;

public final class SetPickerCommand extends Command {
  public CameraAnimator.PoiDisplayMode picker;

  public SetPickerCommand(final SceneController engine) {
    super(engine);
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    this.engine.viewMode = this.picker;
    // Outside viewer mode only viewMode changes, and the tweener keeps its previous poiMode.
    if (this.engine.renderMode.mode == RenderManager.RenderMode.RENDER_MODE_VIEWER
        && this.engine.trackingManager != null
        && this.engine.trackingManager.fpsController != null) {
      this.engine.trackingManager.fpsController.tweener.poiMode = this.picker;
    }
  }
}
