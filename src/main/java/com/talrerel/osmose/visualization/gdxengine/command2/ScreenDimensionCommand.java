package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.math.Rectangle;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraController;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

/**
 * Each rectangle is shared by reference with both the interaction state and the screen zones, not
 * copied.
 */
public final class ScreenDimensionCommand extends Command
{
    public Rectangle screenRect;
    public Rectangle whitePageRect;
    public Rectangle viewRect;

    public ScreenDimensionCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "Screen Dimension";
    }

    @Override
    public final void doExecute()
    {
        engine.interactionState.screenRect = screenRect;
        engine.objectTree.screenZones.screenRect = screenRect;
        engine.interactionState.whitePageRect = whitePageRect;
        engine.objectTree.screenZones.whitePageRect = whitePageRect;

        final PoiController interactionState = engine.interactionState;
        interactionState.viewRect = viewRect;
        // a focused poi keeps its own zone
        if (interactionState.currentMode != PoiController.PoiMode.POI_FOCUS)
        {
            // Copies the view rectangle's values into activeRect instead of sharing the reference.
            interactionState.activeRect.set(interactionState.viewRect);
        }
        engine.objectTree.screenZones.viewRect = viewRect;

        // keep the target spot 20 units below the top of the view
        final CameraController cameraController = engine.cameraController;
        // cameraController is dereferenced without a null check. The target spot is moved only
        // when it exists, and redrawn only when visible; for example, viewRect.y = 100 gives
        // offsetY = 120.
        if (cameraController.targetSpot != null)
        {
            cameraController.targetSpot.offsetY = viewRect.y + 20.0F;
            if (cameraController.targetSpot.getVisibility())
            {
                cameraController.targetSpot.reposition(null);
            }
        }
    }

    @Override
    public final void doUndo()
    {
    }
}
