package com.talrerel.osmose.visualization.gdxengine.command.impl;

import com.talrerel.osmose.visualization.gdxengine.camera.TrackballController;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Sets what a one-finger drag does to the trackball camera (rotate, pan or zoom); undo is a
 * no-op.
 */
public final class TrackballModeCommand extends Command {

  public TrackballController.MotionMode mode;

  public TrackballModeCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdTrackballMode";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    this.engine.trackingManager.fpsController.setMotionMode(this.mode);
  }
}
