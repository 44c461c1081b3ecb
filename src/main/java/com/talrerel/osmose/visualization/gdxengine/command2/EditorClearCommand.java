/*
 * Command that clears the sketch held by the material library. Its undo calls the library's own
 * undo, so restoring the sketch depends on that library's history.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class EditorClearCommand extends Command {

  public EditorClearCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdEditorClear";
  }

  @Override
  public final void doUndo() {
    this.engine.materialLibrary.undo();
  }

  @Override
  public final void doExecute() {
    this.engine.materialLibrary.clearSketch();
  }

}
