/*
 * Command that shows or hides the scene renderer's view according to sceneScaleEnabled; its undo
 * applies the opposite visibility.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class DisplaySceneScaleCommand extends Command {
  public boolean sceneScaleEnabled;

  public DisplaySceneScaleCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdDisplaySceneScale";
  }

  @Override
  public final void doUndo() {
    // No earlier state is saved, so undo after an execute with true always leaves the view hidden.
    this.engine.sceneRenderer.setViewVisible(!this.sceneScaleEnabled);
  }

  @Override
  public final void doExecute() {
    this.engine.sceneRenderer.setViewVisible(this.sceneScaleEnabled);
  }

}
