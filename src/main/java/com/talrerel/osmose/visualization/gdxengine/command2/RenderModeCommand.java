/*
 * Command that writes its quality value into the RenderSettings singleton when executed.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

public final class RenderModeCommand extends Command
{
    public RenderSettings.RenderQuality renderMode;

    public RenderModeCommand(final SceneController pApplication)
    {
        super(pApplication);
    }

    @Override
    public final void doExecute()
    {
        // No label is set and nothing is checked, so an unset renderMode stores null as the
        // quality.
        RenderSettings.getInstance().quality = renderMode;
    }

    @Override
    public final void doUndo()
    {

    }
}
