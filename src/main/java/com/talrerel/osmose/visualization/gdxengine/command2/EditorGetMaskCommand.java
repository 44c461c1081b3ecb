/*
 * Command whose execute and undo do the same single thing: mark the material library dirty. Any
 * mask work is left to code that reads that flag.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class EditorGetMaskCommand extends Command {

  public EditorGetMaskCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdEditorGetMask";
  }

  @Override
  public final void doUndo() {
    this.engine.materialLibrary.dirty = true;
  }

  @Override
  public final void doExecute() {
    this.engine.materialLibrary.dirty = true;
  }

}
