/*
 * Command that optionally hands a pixmap to the mesh library and then loads a sketch by page name;
 * undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.graphics.Pixmap;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class WhitePageLoadCommand extends Command {
  public String pageName;
  public Pixmap pixmap;

  public WhitePageLoadCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdWhitePageLoad";
  }

  @Override
  public final void doUndo() { /* undo not supported */ }

  @Override
  public final void doExecute() {
    if (this.pixmap != null) {
      this.engine.meshLibrary.setPixmap(this.pixmap);
    }
    // loadSketch runs even when pixmap is null, and then the library's current pixmap is left
    // unchanged by this command.
    this.engine.meshLibrary.loadSketch(this.pageName);
  }

}
