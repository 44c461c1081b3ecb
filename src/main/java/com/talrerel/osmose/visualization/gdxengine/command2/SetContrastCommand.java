/*
 * Command that writes its contrast value into the exposure field of the RenderSettings singleton
 * and shows that value in toString.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

public final class SetContrastCommand extends Command
{
    public float contrast;

    public SetContrastCommand(SceneController application)
    {
        super(application);
        label = "CmdSetContrast";
    }

    @Override
    public final void doExecute()
    {
        // Stored as is, with no clamping; an unset command writes 0.
        RenderSettings.getInstance().exposure = contrast;
    }

    @Override
    public final void doUndo()
    {
    }

    @Override
    public final String toString()
    {
        // For contrast 1.5 this appends " [1.5 ]" to the base command string.
        return new StringBuilder(50).append(super.toString())
            .append(" [")
            .append(contrast)
            .append(" ]")
            .toString();
    }
}
