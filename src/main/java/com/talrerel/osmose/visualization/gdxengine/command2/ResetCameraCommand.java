/*
 * Command that, when the object tree holds exactly one furniture, re-places it and refreshes the
 * AR render mode and the selection handle, then asks the tracking manager to home the camera, with
 * resetTarget as the homing argument.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.Gdx;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class ResetCameraCommand extends Command
{
    public boolean resetTarget;

    public ResetCameraCommand(final SceneController pApplication)
    {
        super(pApplication);
        label = "CmdResetCamera";
        rollbackOnError = false;
    }

    @Override
    public final void doExecute()
    {
        // With zero or several furnitures this block is skipped and only the homing below runs.
        if (engine.objectTree.furnitures.size == 1)
        {
            engine.objectTree.placeSingleObject();
            engine.arController.updateRenderMode();
            // The handle is refreshed only while the interaction state is neither opened nor
            // expanded.
            if (!engine.interactionState.isOpened()
                && !engine.interactionState.isExpanded())
            {
                engine.selectionRenderer.refreshHandle();
            }
        }
        if (engine.trackingManager != null)
        {
            engine.trackingManager.setHoming(resetTarget);
        }
        else
        {
            // Without a tracking manager the reset only logs an error; nothing is thrown.
            Gdx.app.error("CmdResetCamera Error", "no camera manipulator");
        }
    }

    @Override
    public final void doUndo()
    {
    }
    @Override
    public final String toString()
    {
        return new StringBuilder(50).append(super.toString()).append(" []").toString();
    }
}
