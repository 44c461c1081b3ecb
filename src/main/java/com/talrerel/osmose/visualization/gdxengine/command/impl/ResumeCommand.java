package com.talrerel.osmose.visualization.gdxengine.command.impl;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.gesture.line.LineEditor;
import com.talrerel.osmose.visualization.gdxengine.gesture.line.LineSnapshot;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.EditHistory;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Publishes the line editor's current line as a snapshot named by its serialized points; undo is
 * a no-op.
 */
public final class ResumeCommand extends Command {

  public ResumeCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdResume";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    final LineEditor editor = this.engine.lighting;
    // A line needs two points; fewer serialize to an empty name.
    editor.snapshots.add(new LineSnapshot(editor.points, EditHistory.serialize(editor.points, 2)));
  }
}
