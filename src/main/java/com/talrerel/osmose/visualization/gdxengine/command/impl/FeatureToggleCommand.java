package com.talrerel.osmose.visualization.gdxengine.command.impl;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Requests the placement of the viewer background; the background display clears the flag once
 * it has swapped its plan. Undo is a no-op.
 */
public final class FeatureToggleCommand extends Command {

  public boolean enabled;

  public FeatureToggleCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdFeatureToggle";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    this.engine.placementEnabled = this.enabled;
  }
}
