/*
 * Command that adds a new CameraState, built from the snapshot, to the overlay camera input
 * controller's listener collection, but only when that controller has both the collection and a
 * snapshot; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.cameracontrol.CameraInputController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class UpEditorGetResultCommand extends Command {
  public UpEditorGetResultCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdUpEditorGetResult";
  }

  @Override
  public final void doUndo() { /* No undo */ }

  @Override
  public final void doExecute() {
    final CameraInputController editorController = this.engine.overlayHolder.controller;
    // If either is null the command ends without effect; overlayHolder and its controller must be
    // non-null or these reads throw.
    if (editorController.listeners != null && editorController.snapshot != null) {
      editorController.listeners.add(new CameraState(editorController.snapshot));
    }
  }

}
