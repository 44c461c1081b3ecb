/*
 * Command that copies its collisionEnabled flag onto the scene renderer when executed.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class SetCameraCollisionCommand extends Command
{
    public boolean collisionEnabled;

    public SetCameraCollisionCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "CmdSetCameraCollision";
    }

    @Override
    public final void doExecute()
    {
        // Without a scene renderer the command does nothing, and nothing keeps the flag for a
        // renderer created later.
        if (engine.sceneRenderer != null)
        {
            engine.sceneRenderer.collisionEnabled = collisionEnabled;
        }
    }

    @Override
    public final void doUndo()
    {
    }
}
