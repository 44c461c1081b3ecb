/*
 * Command that writes its saturation value into the maxExposure field of the RenderSettings
 * singleton when executed.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

public final class SetSaturationCommand extends Command
{
    public float saturation;

    public SetSaturationCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdSetSaturation";
    }

    @Override
    public final void doExecute()
    {
        // Stored unchecked; an unset command writes 0.
        RenderSettings.getInstance().maxExposure = this.saturation;
    }

    @Override
    public final void doUndo()
    {

    }
}
