/*
 * Command that copies the x, y and z of its direction vector into the highlightColor of the
 * RenderSettings singleton; toString shows the vector.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

public final class SetLightDirectionCommand extends Command
{
    public Vector3 direction;

    public SetLightDirectionCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdSetLightDirection";
    }

    @Override
    public final void doExecute()
    {
        // The three floats are copied into the existing highlightColor, so nothing links back to
        // direction afterwards; direction must be set before execution or toString.
        RenderSettings.getInstance().highlightColor.set(direction.x, direction.y, direction.z);
    }

    @Override
    public final void doUndo()
    {

    }
    @Override
    public final String toString()
    {
        // With libGDX's Vector3 format this yields, e.g., " [(0.0,1.0,0.0) ]".
        return new StringBuilder(50).append(super.toString())
            .append(" [")
            .append(direction.toString())
            .append(" ]")
            .toString();
    }
}
