/*
 * Command that stores a trackball quality as SceneController's static default. When a tracking
 * manager with an fps controller exists, it also applies that quality to the trackball
 * sensitivity; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.camera.TrackballController;

public final class SetModelCommand extends Command {
  public TrackballController.Quality model;

  public SetModelCommand(final SceneController engine) {
    super(engine);
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    final SceneController engine = this.engine;
    // The static default changes whatever the tracking state, even when the sensitivity step below
    // is skipped.
    final TrackballController.Quality quality = SceneController.defaultQuality = model;
    if (engine.trackingManager != null && engine.trackingManager.fpsController != null) {
      TrackballController.configureSensitivity(quality);
    }
  }

}
