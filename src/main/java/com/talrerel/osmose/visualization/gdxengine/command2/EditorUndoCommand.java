/*
 * Command that steps the material library back with undo. Its undo calls redo, the mirror of
 * EditorRedoCommand; both act on the same library history.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class EditorUndoCommand extends Command {

  public EditorUndoCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdEditorUndo";
  }

  @Override
  public final void doUndo() {
    this.engine.materialLibrary.redo();
  }

  @Override
  public final void doExecute() {
    this.engine.materialLibrary.undo();
  }

}
