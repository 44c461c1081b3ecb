/*
 * Command that asks the scene manager to refresh its active state when executed, with rollback on
 * error turned off.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class ScreenshotCommand extends Command
{
    public ScreenshotCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdScreenshot";
        rollbackOnError = false;
    }

    @Override
    public final void doExecute()
    {
        // Takes no parameters; each execution only triggers refreshActive.
        engine.sceneManager.refreshActive();
    }

    @Override
    public final void doUndo()
    {
    }
}
