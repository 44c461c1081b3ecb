/*
 * Command that stores its camera settings in the scene renderer's orbit field when executed.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class CameraModeCommand extends Command
{
    public CameraAnimator.CameraSettings cameraMode;

    public CameraModeCommand(final SceneController pApplication)
    {
        // No label is assigned here.
        super(pApplication);
    }

    @Override
    public final void doExecute()
    {
        // With no scene renderer the command does nothing, and the chosen mode is not kept for a
        // later renderer.
        if (engine.sceneRenderer != null)
        {
            engine.sceneRenderer.orbit = cameraMode;
        }
    }

    @Override
    public final void doUndo()
    {

    }
}
