/*
 * Command that resizes the scene manager's buffers to its width and height when executed.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class ScreenshotSizeCommand extends Command
{
    /**
     * Both default to 0 and are passed unchecked, so zero or negative sizes reach resizeBuffers as
     * they are.
     */
    public int width;
    public int height;

    public ScreenshotSizeCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdScreenshotSize";
        rollbackOnError = false;
    }

    @Override
    public final void doExecute()
    {
        engine.sceneManager.resizeBuffers(width, height);
    }

    @Override
    public final void doUndo()
    {
    }
}
