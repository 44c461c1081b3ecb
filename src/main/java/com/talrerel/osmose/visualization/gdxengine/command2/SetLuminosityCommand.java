/*
 * Command that sets the RenderSettings singleton's ambient color to a grey built from its
 * luminosity value.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

public final class SetLuminosityCommand extends Command
{
    public float luminosity;

    public SetLuminosityCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdSetLuminosity";
    }

    @Override
    public final void doExecute()
    {
        // One value fills all three channels, so 0.4 gives an ambient color of (0.4, 0.4, 0.4).
        RenderSettings.getInstance().ambientColor.set(luminosity, luminosity, luminosity);
    }

    @Override
    public final void doUndo()
    {

    }
    @Override
    public final String toString()
    {
        // Appends the value, e.g. " [0.4 ]" for luminosity 0.4.
        return new StringBuilder(50).append(super.toString())
            .append(" [")
            .append(luminosity)
            .append(" ]")
            .toString();
    }
}
