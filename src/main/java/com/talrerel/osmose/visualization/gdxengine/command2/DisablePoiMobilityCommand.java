/*
 * Command that writes its mobile flag into the interaction state's poiMobilityDisabled field; undo
 * writes the negation of that flag.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class DisablePoiMobilityCommand extends Command {
  public boolean mobile;

  public DisablePoiMobilityCommand(final SceneController engine) {
    super(engine);
    this.label = "CmdDisablePOIMobility";
  }

  @Override
  public final void doUndo() {
    // Undo sets the negation of mobile rather than a saved earlier value, so after execute then
    // undo with mobile true the field ends false.
    this.engine.interactionState.poiMobilityDisabled = !this.mobile;
  }

  @Override
  public final void doExecute() {
    this.engine.interactionState.poiMobilityDisabled = this.mobile;
  }

}
