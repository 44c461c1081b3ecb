package com.talrerel.osmose.visualization.gdxengine.command.impl;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Shows or hides the points of interest by turning their pick handler on or off; undo is a no-op.
 */
public final class PoiVisibilityCommand extends Command {

  public boolean visible;

  public PoiVisibilityCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdPoiVisibility";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    this.engine.objectTree.gridHelper.setEnabled(this.visible);
  }
}
