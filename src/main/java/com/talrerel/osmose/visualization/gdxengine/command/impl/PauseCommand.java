package com.talrerel.osmose.visualization.gdxengine.command.impl;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Clears the line editor's line; undo relies on the editor's own undo step.
 */
public final class PauseCommand extends Command {

  public PauseCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdPause";
  }

  @Override
  public final void doUndo() {
    this.engine.lighting.undo();
  }

  @Override
  public final void doExecute() {
    this.engine.lighting.clearSketch();
  }
}
