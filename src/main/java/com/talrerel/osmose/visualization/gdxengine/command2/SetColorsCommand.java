/*
 * Command that writes two colours into the scene controller and turns custom colours on only while
 * the render mode is the viewer mode; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Stores the two colours; colorA becomes the selection colour and colorB the background.
 */
public final class SetColorsCommand extends Command {
  public Color colorB;
  public Color colorA;

  public SetColorsCommand(final SceneController engine) {
    super(engine);
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    final SceneController engine = this.engine;
    engine.selectionColor = this.colorA;
    engine.backgroundColor = this.colorB;
    // Recomputed on every execute: in any other render mode the flag goes false, yet the colours
    // above are still stored.
    engine.customColorsEnabled = engine.renderMode.mode == RenderManager.RenderMode.RENDER_MODE_VIEWER;
  }

}
