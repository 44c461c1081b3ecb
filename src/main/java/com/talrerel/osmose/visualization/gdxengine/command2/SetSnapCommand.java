/*
 * Command that copies snap into the interaction state's snapEnabled flag. Undo does nothing, so
 * the flag stays as execute set it.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class SetSnapCommand extends Command {

  public boolean snap;

  public SetSnapCommand(final SceneController engine) {
    super(engine);
  }

  @Override
  public final void doUndo() {
  }

  @Override
  public final void doExecute() {
    this.engine.interactionState.snapEnabled = this.snap;
  }

}
