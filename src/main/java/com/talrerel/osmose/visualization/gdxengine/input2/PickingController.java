/*
 * Tracks one picked accessory and its config point, drives the AccessoryToolbar overlay and the
 * POI controller for them, and publishes POI descriptors and visibility changes on observable
 * lists. pick records the new target and chooses the toolbar mode, confirmSelection marks it
 * selected and shows the overlay, and deselect fades the overlay out and clears both references.
 * The overlay, poiEmitter and visibilityEmitter fields are not set by the constructor and must be
 * assigned before these calls, since they are used without null checks.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.talrerel.common.observable.ObservableList;
import com.talrerel.common.observable.ObservableValue;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraEnvironment;
import com.talrerel.osmose.visualization.gdxengine.toolbar.AccessoryToolbar;

/**
 * Controller for 3D Scene picking - showing tool box for all {@link Pickable} items in the scene.
 */
public final class PickingController {
    public final CameraEnvironment environment;
    public final PoiController   poiController;
    /**
     * The picking HUD.
     */
    public AccessoryToolbar overlay;
    /**
     * POI event emitter.
     */
    public ObservableList<PoiEventHandler.PoiDescriptor> poiEmitter;
    /**
     * Notifies if the toolbar is shown or hidden.
     */
    public ObservableList<Boolean> visibilityEmitter;
    /**
     * Currently selected {@link AccessoryObj} selection.
     */
    public AccessoryObj selectedPickable;
    /**
     * Currently selected {@link ConfigPoint} item.
     */
    public ConfigPoint selectedItem;
    /**
     * Emits {@link SceneManager.Snapshot} events.
     */
    public final     ObservableValue<SceneManager.Snapshot>         events;
    public PoiController.DisplayMode focusState;

    public PickingController(
            ObservableValue<SceneManager.Snapshot> events,
            CameraEnvironment environment,
            PoiController poiController,
            PoiController.DisplayMode initialState) {
        this.events = events;
        this.environment = environment;
        this.poiController = poiController;
        this.focusState = initialState;
    }

    /**
     * Picks an {@link AccessoryObj} and {@link ConfigPoint}. Also creates a POI if specified
     *
     * @param newPickable item to pick.
     * @param activeItem  selection.
     * @param currentMode active mode.
     * @return mode with which the system ended after processing the currentMode for the specifications.
     */
    public final AccessoryToolbar.AccessoryMode pick(
            AccessoryObj newPickable,
            ConfigPoint activeItem,
            AccessoryToolbar.AccessoryMode currentMode) {
        // The previous pick is always unmarked first, even when the new pick is the same object or
        // null.
        if (selectedPickable != null) {
            selectedPickable.setSelection(Pickable.Selection.NOT_SELECTED);
        }
        // Stored even when null, which clears the current pick; the new pickable is not marked
        // selected until confirmSelection.
        selectedPickable = newPickable;
        selectedItem = activeItem;

        if (selectedPickable != null) {
            overlay.setState(selectedPickable.state);
            // A mode other than FREE is returned unchanged; only FREE lets the overlay's mode
            // choose a POI.
            if (currentMode != AccessoryToolbar.AccessoryMode.FREE) {
                return currentMode;
            }
            // Example: with currentMode FREE and overlay.mode SHADE, a pickable whose state.color
            // is false falls through and yields FREE, while color true shows the shade POI and
            // yields SHADE; DELETE always yields FREE.
            switch (overlay.mode) {
                case REPLACE:
                    if (selectedPickable.state.replace) {
                        showReplacePoi();
                        // REPLACE is returned even when activeItem is null, in which case
                        // showReplacePoi does nothing.
                        return AccessoryToolbar.AccessoryMode.REPLACE;
                    }
                    break;
                case SHADE:
                    if (selectedPickable.state.color) {
                        showShadedPoi();
                        return AccessoryToolbar.AccessoryMode.SHADE;
                    }
                    break;
                case DELETE:
                    break;
            }
        }
        return AccessoryToolbar.AccessoryMode.FREE;
    }

    /**
     * Call on single select.
     */
    public final void confirmSelection(AccessoryToolbar.AccessoryMode mode) {
        AccessoryObj last = selectedPickable;
        if (last != null) {
            last.setSelection(Pickable.Selection.SELECTED);
            Gdx.input.getX();
            Gdx.input.getY();
            // Showing the overlay and applying the mode happen only when something is picked; with
            // no pick the call does nothing.
            overlay.show();
            overlay.setMode(mode);
        }
    }

    public final void updateState(AccessoryToolbar.AccessoryMode active) {
        if (selectedPickable != null) {
            // Ignored when nothing is picked.
            overlay.setMode(active);
        }
    }

    /**
     * Remove a selected item (if it exists at least).
     */
    public final void deselect() {
        if (selectedPickable != null) {
            selectedPickable.setSelection(Pickable.Selection.NOT_SELECTED);
            // Touches are disabled at once while the overlay fades out over 0.3 seconds;
            // visibilityEmitter is not notified here.
            overlay.setTouchable(Touchable.disabled);
            overlay.addAction(Actions.fadeOut(0.3f));
            selectedPickable = null;
            selectedItem = null;
        }
    }

    /**
     * @param displayType poi displayType.
     */
    public final void emitPoi(PoiEventHandler.PoiDisplayType displayType) {
        // Needs both selectedItem and selectedPickable non-null, and the pickable's root parent
        // must be a Furniture2, or the cast throws ClassCastException.
        poiEmitter.add(
                new PoiEventHandler.PoiDescriptor(
                        selectedItem.anchorIds,
                        selectedItem.anchorNames,
                        selectedItem.getName(),
                        selectedPickable.anchorId,
                        ((Furniture2) selectedPickable.getRootParent()).getObjectId(),
                        selectedItem.getAnchorPosition(),
                        selectedItem.locked,
                        selectedItem.getPosition(),
                        selectedItem.getRotation(),
                        displayType));
    }

    public final void showShadedPoi() {
        if (selectedPickable != null && selectedItem != null) {
            // The config point must be a BasePoint; the POI controller is focused on it before
            // switching to POI_FOCUS and publishing a SHADE descriptor.
            poiController.focus((BasePoint) selectedItem);
            poiController.applyMode(PoiController.PoiMode.POI_FOCUS);
            overlay.show();
            emitPoi(PoiEventHandler.PoiDisplayType.SHADE);
        }
    }

    public final void showReplacePoi() {
        if (selectedPickable != null && selectedItem != null) {
            // Same sequence as showShadedPoi, but a REPLACE descriptor is published.
            poiController.focus((BasePoint) selectedItem);
            poiController.applyMode(PoiController.PoiMode.POI_FOCUS);
            overlay.show();
            emitPoi(PoiEventHandler.PoiDisplayType.REPLACE);
        }
    }

    public final boolean hasSelection() {
        // Both halves of the pick must be present; a pick with a null activeItem leaves this
        // false.
        return selectedPickable != null && selectedItem != null;
    }

    public final void disableRendering() {
        // Only publishes false on visibilityEmitter; the overlay itself is not changed here.
        visibilityEmitter.add(false);
    }
}
