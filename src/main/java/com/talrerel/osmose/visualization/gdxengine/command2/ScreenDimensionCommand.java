/*
 * Command that pushes three rectangles into the engine: the screen and white-page rectangles
 * become the interaction state's unfocused and focused bounds and are mirrored in the object
 * tree's screen zones. The view rectangle becomes the default bounds, is copied into the current
 * screen bounds unless a POI is focused, and shifts the scene renderer's view offset.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.math.Rectangle;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraController;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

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
        // Plain assignments store the caller's rectangles by reference, so later edits to them
        // show up in both places; only screenBounds receives a copy.
        engine.interactionState.unfocusedBounds = screenRect;
        engine.objectTree.screenZones.screenRect = screenRect;
        engine.interactionState.focusedBounds = whitePageRect;
        engine.objectTree.screenZones.whitePageRect = whitePageRect;

        final PoiController interactionState = engine.interactionState;
        interactionState.defaultBounds = viewRect;
        // a focused poi keeps its own zone
        if (interactionState.currentMode != PoiController.PoiMode.POI_FOCUS)
        {
            // Copies the view rectangle's values into screenBounds instead of sharing the reference.
            interactionState.screenBounds.set(interactionState.defaultBounds);
        }
        engine.objectTree.screenZones.viewRect = viewRect;

        // keep the target spot 20 units below the top of the view
        final CameraController cameraController = engine.sceneRenderer;
        if (cameraController.view != null)
        {
            // Example: viewRect.y = 100 gives offsetY = 120.
            cameraController.view.offsetY = viewRect.y + 20.0F;
            // Dimensions are recomputed only while the view is visible; a hidden view just keeps
            // the new offset.
            if (cameraController.view.getVisibility())
            {
                cameraController.view.updateDimensions(null);
            }
        }
    }

    @Override
    public final void doUndo()
    {
    }
}
