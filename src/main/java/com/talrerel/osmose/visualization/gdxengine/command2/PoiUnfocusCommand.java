package com.talrerel.osmose.visualization.gdxengine.command2;

import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.toolbar.AccessoryToolbar;

public final class PoiUnfocusCommand extends Command
{
    public PoiUnfocusCommand(final SceneController pEngine)
    {
        super(pEngine);
        label = "CmdPOIUnfocus";
    }

    /**
     * Only FULL_POI and ADD_POI_AND_ACCESSORY_MENU do anything; every other display mode is
     * ignored.
     */
    @Override
    public final void doExecute()
    {
        final PoiController interactionState = engine.interactionState;
        switch (interactionState.displayMode)
        {
            case FULL_POI:
                // if we are in full poi mode , give back to the poi a simple
                // mode
                interactionState.selectPoi(null, true);
                if (interactionState.currentMode == PoiController.PoiMode.POI_UNVISIBLE)
                {
                    // When points of interest are hidden, listeners are told that nothing is shown
                    // any more.
                    interactionState.shownSignal.set(false);
                }
                break;
            case ADD_POI_AND_ACCESSORY_MENU:
                // The focused poi is reset to simple mode when it has no accessory or its
                // accessory is hidden. With no focused poi, execution goes on to the toolbar path.
                if ((interactionState.focusedPoi != null
                     && interactionState.focusedPoi.asConfigPoint().accessory != null
                     && !interactionState.focusedPoi.asConfigPoint().accessory
                         .getVisibility()) || (interactionState.focusedPoi != null
                                   && interactionState.focusedPoi.asConfigPoint().accessory == null))
                {
                    // if we are in add_poi mode, give back to the poi a
                    // simple mode except if the poi has an attached accessory
                    // which is shown
                    interactionState.selectPoi(interactionState.focusedPoi,
                                               true);
                    // Returns early, so the toolbar keeps its mode.
                    return;
                }
                // otherwise give back to the toolbar its free mode and close
                // the poi
                interactionState.toolbar.updateState(AccessoryToolbar.AccessoryMode.FREE);
                // A hidden signal is sent only when exactly one accessory is active.
                if (interactionState.getSoleActiveAccessory() != null)
                {
                    interactionState.shownSignal.set(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void doUndo()
    {
    }
}
