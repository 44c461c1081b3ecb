/*
 * Command whose execute and undo both do nothing. It holds an explode factor set to 3 in the
 * constructor, and it prints as the base toString followed by " []".
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class ExplodeCommand extends Command {
  private float explodeFactor;

  public ExplodeCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdExplode";
    this.explodeFactor = 3f;
  }

  @Override
  public final String toString() {
    return new StringBuilder(100).append(super.toString()).append(" []").toString();
  }

  @Override
  public final void doExecute() {
  }

  @Override
  public final void doUndo() {
  }

}
