package com.talrerel.osmose.visualization.gdxengine.command.impl;

import com.badlogic.gdx.graphics.Pixmap;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Loads an image and a serialized line into the line editor; undo is a no-op.
 */
public final class EditorApplyMaskCommand extends Command {

  public Pixmap mask;
  public String maskName;

  public EditorApplyMaskCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdEditorApplyMask";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    // A null image keeps the current one, as for the white page.
    if (this.mask != null) {
      this.engine.lighting.setPixmap(this.mask);
    }
    this.engine.lighting.loadSketch(this.maskName);
  }
}
