/*
 * Command that forwards a POI id, an anchor id and a visibility flag to
 * SceneController.updateSelection, always with true as the last argument; undo does nothing, so
 * the selection change stays in place.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class ConfigPoiCommand extends Command {
  public long poiId;
  public boolean visible;
  public long anchorId;

  public ConfigPoiCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdConfigPOI";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    this.engine.updateSelection(this.poiId, this.anchorId, this.visible, true);
  }

}
