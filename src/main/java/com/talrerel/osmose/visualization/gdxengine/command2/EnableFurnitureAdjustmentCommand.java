/*
 * Command that sets SceneController's static picking switch from adjustable. Its undo sets the
 * opposite value rather than a saved one.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class EnableFurnitureAdjustmentCommand extends Command {
  public boolean adjustable;

  public EnableFurnitureAdjustmentCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdEnableFurnitureAdjustement";
  }

  @Override
  public final void doUndo() {
    SceneController.setPickingEnabled(!this.adjustable);
  }

  @Override
  public final void doExecute() {
    // A static call, so it does not go through this.engine even though the command holds one.
    SceneController.setPickingEnabled(this.adjustable);
  }

}
