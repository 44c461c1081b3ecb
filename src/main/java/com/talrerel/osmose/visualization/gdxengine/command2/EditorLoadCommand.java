/*
 * Command that gives the material library a mask pixmap and then loads a sketch by name; undo does
 * nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.graphics.Pixmap;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class EditorLoadCommand extends Command {
  public Pixmap mask;
  public String maskName;

  public EditorLoadCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdEditorLoad";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    // The pixmap is set before loadSketch runs; unlike WhitePageLoadCommand, mask is passed on
    // even when null.
    this.engine.materialLibrary.setPixmap(this.mask);
    this.engine.materialLibrary.loadSketch(this.maskName);
  }

}
