/*
 * Command that copies its advanced flag into the static RenderSettings.selectionEnabled when
 * executed, so the change applies across the process rather than to this command's SceneController
 * alone.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

public final class AdvancedSelectionCommand extends Command
{
    /**
     * Defaults to false, so a command executed without setting it turns selection off.
     */
    public boolean advanced = false;

    public AdvancedSelectionCommand(final SceneController application)
    {
        super(application);
        label = "CmdAdvancedSelection";
    }

    @Override
    public final void doExecute()
    {
        if (advanced)
        {
            RenderSettings.selectionEnabled = true;
        }
        else
        {
            RenderSettings.selectionEnabled = false;
        }
    }

    @Override
    public final void doUndo()
    {
    }
}
