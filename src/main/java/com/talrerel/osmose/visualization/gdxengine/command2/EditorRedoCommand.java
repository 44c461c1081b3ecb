/*
 * Command that steps the material library forward with redo. Its undo steps it back with undo,
 * mirroring EditorUndoCommand on the same library history.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class EditorRedoCommand extends Command {

  public EditorRedoCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdEditorRedo";
  }

  @Override
  public final void doUndo() {
    this.engine.materialLibrary.undo();
  }

  @Override
  public final void doExecute() {
    this.engine.materialLibrary.redo();
  }

}
