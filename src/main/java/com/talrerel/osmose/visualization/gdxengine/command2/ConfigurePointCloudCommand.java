/*
 * Command that applies a colour and then an integer point size to PointRenderer through static
 * setters; undo does nothing and the constructor clears rollbackOnError.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.rendering.PointRenderer;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class ConfigurePointCloudCommand extends Command {
  public Color cloudColor;
  /**
   * Passed as is to setPointSize; no range check happens here.
   */
  public int cloudSize;

  public ConfigurePointCloudCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdConfigurePointCloud";
    this.rollbackOnError = false;
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    PointRenderer.setColor(this.cloudColor);
    PointRenderer.setPointSize(this.cloudSize);
  }

}
