/*
 * Command that copies its public behind flag into SceneController's static drag switch when it
 * executes; undo leaves that switch unchanged.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class AlignmentBehindCommand extends Command {
  /**
   * Read only by doExecute, which passes it unchanged to SceneController.setDragEnabled.
   */
  public boolean behind;

  public AlignmentBehindCommand(final SceneController engine) {
    super(engine);
    this.label = "Command Alignment Behind";
  }

  @Override
  public final void doUndo() {
  }

  @Override
  public final void doExecute() {
    SceneController.setDragEnabled(this.behind);
  }

}
