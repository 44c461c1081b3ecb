/*
 * Command that selects a POI through the scene controller using showInfo. It then enables or
 * disables the object tree's grid helper with the same flag; undo does nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class InfoPoiCommand extends Command {
  public long poiId;
  public boolean showInfo;

  public InfoPoiCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdInfoPOI";
  }

  @Override
  public final void doUndo() {}

  @Override
  public final void doExecute() {
    this.engine.selectObject(this.poiId, this.showInfo);
    this.engine.objectTree.gridHelper.setEnabled(this.showInfo);
  }

}
