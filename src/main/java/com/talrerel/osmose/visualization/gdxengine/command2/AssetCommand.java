/*
 * Command that passes a render mode, an InfoTexts model and camera settings to the scene manager
 * in one setMode call when executed.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.overlay.InfoTexts;

public class AssetCommand extends Command
{
    /**
     * Callers fill these three public fields before execution; none is checked here, so any null
     * goes straight to setMode.
     */
    public CameraAnimator.CameraSettings cameraMode;
    public ScreenshotRenderer.RenderMode assetType;
    public InfoTexts model;

    public AssetCommand(final SceneController pApplication)
    {
        super(pApplication);

        // The label is the fully qualified class name rather than a short Cmd-style tag.
        label = AssetCommand.class.getName();
    }

    @Override
    public final void doExecute()
    {
        engine.sceneManager.setMode(assetType, model, cameraMode);
    }

    @Override
    public final void doUndo()
    {

    }
}
