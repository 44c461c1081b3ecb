/*
 * Command that writes its scale into the static ScaleSettings.scale field, so the value is held by
 * the class rather than by this engine; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.tracking.ScaleSettings;

public final class SetScaleCommand extends Command {
  public float scale;

  public SetScaleCommand(final SceneController engine) {
    super(engine);
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    ScaleSettings.scale = this.scale;
  }

}
