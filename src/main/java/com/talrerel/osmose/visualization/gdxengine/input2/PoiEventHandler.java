/*
 * Turns a pick ticket into point-of-interest output: screen-positioned events and descriptors
 * published through two observable lists, with selection handed to the POI controller held in
 * mode. handle first scans the picked objects for a base point. Failing that, when bit 0x40 of the
 * render flags is clear, it searches the hidden config points of the picked accessory's furniture.
 * After that it clears the accessory selection in accessory-menu mode and deselects on empty
 * space. emitPoi projects each point through the camera controller's perspective camera, so mode
 * and projector must be assigned before handle runs.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.InfoPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.toolbar.AccessoryToolbar;
import com.talrerel.common.observable.ObservableList;

import java.util.List;

public final class PoiEventHandler
        extends HandlerRegistry.Handler2 {

    /**
     * Event for an info point: its point name, the id of the owner's root furniture (or -1), the
     * projected screen position, and the point's own position and rotation.
     */
    public static final class PoiEvent {
        public String name;
        public long objectId;
        public Vector2 screenPosition;
        public Vector3 worldPosition;
        public Quaternion rotation;

        PoiEvent(
                final String name,
                final long objectId,
                final Vector2 screenPosition,
                final Vector3 worldPosition,
                final Quaternion rotation) {
            this.name = name;
            this.objectId = objectId;
            this.screenPosition = screenPosition;
            this.worldPosition = worldPosition;
            this.rotation = rotation;
        }

        /** The root furniture's object id, which is its configuration's id. */
        public long getConfigurationId() {
            return objectId;
        }

        /** The info point's identifier in the model. */
        public String getInfoPoiID() {
            return name;
        }
    }

    /**
     * How a descriptor's point is to be presented; emitPoi only ever produces SHADE, POI_CLASSIC
     * or ADD.
     */
    public enum PoiDisplayType {
        SHADE,
        REPLACE,
        ADD,
        DELETE,
        /**
         * Used for an event that indicate a regular POI
         */
        POI_CLASSIC,
    }

    /**
     * Describes a config point for display. emitPoi fills rootNames with the point's anchor ids,
     * parentNames with its anchor names, and objectId with the id of the owner's parent accessory
     * (or -1). It fills rootId with the root furniture's id and selected with the point's locked
     * flag.
     */
    public static final class PoiDescriptor {
        public List<String> rootNames;
        public List<String> parentNames;
        public String label;
        public long objectId;
        public Vector2 screenPosition;
        public Vector3 worldPosition;
        public long rootId;
        public Quaternion rotation;
        public boolean selected;
        public PoiDisplayType displayType;
        /** The anchor takes several accessories, each on a target of its own (no point of the engine marks one so). */
        public boolean incrementalAnchorID;

        /**
         * The parameter order differs from the field order: rootId follows objectId, and selected
         * comes before worldPosition. incrementalAnchorID is not set here and stays false.
         */
        public PoiDescriptor(
                final List<String> rootNames,
                final List<String> parentNames,
                final String label,
                final long objectId,
                final long rootId,
                final Vector2 screenPosition,
                final boolean selected,
                final Vector3 worldPosition,
                final Quaternion rotation,
                final PoiDisplayType displayType) {

            this.rootNames = rootNames;
            this.label = label;
            this.objectId = objectId;
            this.rootId = rootId;
            this.screenPosition = screenPosition;
            this.selected = selected;
            this.worldPosition = worldPosition;
            this.rotation = rotation;
            this.displayType = displayType;
            this.parentNames = parentNames;
        }
    }

    /**
     * Info point events appended by emitPoi; released in dispose.
     */
    public final ObservableList<PoiEvent> poiEvents = new ObservableList<>();
    /**
     * Config point descriptors appended by emitPoi, only in the FULL_POI and
     * ADD_POI_AND_ACCESSORY_MENU display modes.
     */
    public final ObservableList<PoiDescriptor> descriptors
            = new ObservableList<>();
    /**
     * Supplies displayMode and the selectPoi and selectAccessory calls whose results handle
     * returns; a null value fails on first use.
     */
    public PoiController mode;
    /**
     * Its perspective camera projects point positions onto the screen in emitPoi.
     */
    CameraController projector;

    /**
     * Package-private; mode and projector start null and are assigned from outside before handle
     * is used.
     */
    PoiEventHandler() {}

    /**
     * First derives two ids from the point's owner, then projects the point to screen. It then
     * emits either a PoiEvent for an info point or, depending on the display mode, a PoiDescriptor
     * for a config point.
     */
    private void emitPoi(final BasePoint poi) {
        final long parentObjectId;
        final long childId;

        final Furniture2 owner = poi.owner;

        // Without an owner both ids are -1. With an owner, parentObjectId is -1 when there is no
        // parent accessory, and childId is -1 when the root parent is not furniture.
        if (owner != null) {
            if (owner.getParentAccessory() != null) {
                parentObjectId = owner.getParentAccessory().getObjectId();
            } else {
                parentObjectId = -1;
            }

            final BasicObj rootParent = owner.getRootParent();
            childId = rootParent instanceof Furniture2
                    ? ((Furniture2) rootParent).getObjectId() : -1;

        } else {
            parentObjectId = -1;
            childId = -1;
        }


        // The world position is copied into a Vector32 because the perspective camera's project
        // call works on that type.
        final Vector3 poiPosition = poi.getWorldPosition();
        final Vector32 poiVector3Pi = new Vector32(poiPosition.x,
                poiPosition.y,
                poiPosition.z);

        /**
         * Get 2D position of POI
         */
        final Vector32 direct = this.projector.perspectiveCamera
                .project(poiVector3Pi);

        // Flips y by subtracting it from the screen height; for example, a projected y of 100 on a
        // 1080-pixel-high screen gives 980.
        final Vector2 libgdxDirect = new Vector2(direct.x,
                Gdx.graphics.getHeight()
                        - direct.y);

        final InfoPoint asInfoPoint = poi.asInfoPoint();

        // Info points return here whatever the display mode, so they never produce descriptors.
        if (asInfoPoint != null) {
            this.poiEvents.add(new PoiEvent(asInfoPoint.pointName,
                    childId,
                    libgdxDirect,
                    asInfoPoint.getPosition(),
                    asInfoPoint.getRotation()));
            return;
        }

        final ConfigPoint asConfigPoint = poi.asConfigPoint();
        // Display modes other than these two emit nothing for a config point, and a point that is
        // neither kind emits nothing at all.
        switch (this.mode.displayMode) {

            case FULL_POI:
                if (asConfigPoint != null) {
                    // shadeEnabled chooses SHADE over POI_CLASSIC; the locked flag is passed as
                    // the descriptor's selected value.
                    this.descriptors.add(new PoiDescriptor(asConfigPoint.anchorIds,
                            asConfigPoint.anchorNames,
                            asConfigPoint.getName(),
                            parentObjectId,
                            childId,
                            libgdxDirect,
                            asConfigPoint.locked,
                            asConfigPoint.getPosition(),
                            asConfigPoint.getRotation(),
                            asConfigPoint.shadeEnabled
                                    ? PoiDisplayType.SHADE
                                    : PoiDisplayType.POI_CLASSIC));
                }
                break;

            case ADD_POI_AND_ACCESSORY_MENU:
                if (asConfigPoint != null) {
                    // When the point already holds a placed accessory, that accessory is marked
                    // SELECTED before the ADD descriptor is queued.
                    if (asConfigPoint.hasPlacedAccessory()) {
                        asConfigPoint.accessory.setSelectionState(Pickable.Selection.SELECTED);
                    }

                    this.descriptors
                            .add(new PoiDescriptor(asConfigPoint.anchorIds,
                                    asConfigPoint.anchorNames,
                                    asConfigPoint.getName(),
                                    parentObjectId,
                                    childId,
                                    libgdxDirect,
                                    asConfigPoint.locked,
                                    asConfigPoint.getPosition(),
                                    asConfigPoint.getRotation(),
                                    PoiDisplayType.ADD));
                }
                break;

        }
    }

    @Override
    public final boolean handle(final Referencer.Ticket ticket) {

        // First we try POIs
        for (final BasicObj picked : ticket.objSortedMap.values()) {
            // The first base point in map order decides the outcome. A point whose poiType is
            // POI_FOCUS is selected without emitting anything.
            if (picked instanceof BasePoint) {
                final BasePoint poi = (BasePoint) picked;
                if (poi.poiType != PoiController.PoiMode.POI_FOCUS) {
                    this.emitPoi(poi);
                }

                // Returning from inside the loop means later picked objects are never examined and
                // the accessory search below is skipped.
                return this.mode.selectPoi(poi, true);
            }
        }

        /**
         * We are not picking POI, but we are picking an accessory. We may picked occulted POIs attached to this accessory. First we find out if the picked
         * object is a accessory with accessory hidden mode activated on it's parent.
         */
        if ((VisualizationListener
                .renderFlags & 0x40) != 64) {

            // This branch runs only while bit 0x40 of the render flags is clear; 0x40 equals 64,
            // so the test checks that single bit.
            final Furniture2 parent;
            final AccessoryObj picked;

            // Maybe we picked an accessory, accessoryObj will be non null in that case
            final BasicObj parentBasicObj = ticket.parent();
            // ticket.parent() counts as a picked accessory only when isAccessory is true. Its root
            // parent is then cast to Furniture2 as the owning furniture.
            if (parentBasicObj != null && parentBasicObj.isAccessory()) {
                picked = (AccessoryObj) parentBasicObj;
                parent = (Furniture2) picked.getRootParent();
            } else {
                picked = null;
                parent = null;
            }

            if (parent != null) {
                // Only furniture whose accessories are hidden is searched, and only through its
                // secondary base points.
                if (parent.hasAccessoriesHidden()) {
                    // Iterate over accessory points that are occulted, look for any that is attached to the picked accessor.
                    for (final BasePoint point : parent
                            .getBasePointsSecondary()) {
                        // A point matches when its anchor ids contain the accessory's name and it
                        // has the same parent object as the accessory.
                        if (point.asConfigPoint().anchorIds
                                        .contains(picked.name) && (
                                point.getParent() == picked.getParent())) {
                            // A disabled match ends handling as consumed, with no POI emitted and
                            // no selection call made.
                            if (point.asConfigPoint().state == ConfigPoint.State.DISABLED) {
                                // Steal event if we found a point that is disabled
                                return true;
                            }
                            // In a display mode other than these two, a match falls through and
                            // the loop moves on to the next secondary point.
                            switch (this.mode.displayMode) {
                            case FULL_POI:
                                if (point.poiType != PoiController.PoiMode.POI_FOCUS) {
                                    this.emitPoi(point);
                                }
                                return this.mode.selectPoi(point, true);
                            case ADD_POI_AND_ACCESSORY_MENU:
                                // The root furniture is set to NOT_SELECTED before the accessory
                                // menu opens for this point in FREE mode.
                                picked.getRootParent().setSelection(Pickable.Selection.NOT_SELECTED);
                                return this.mode.selectAccessory(point.asConfigPoint(),
                                        picked,
                                        AccessoryToolbar.AccessoryMode.FREE,
                                        false);
                            }
                        }
                    }
                }
            }
        }

        // With no POI or hidden point matched, accessory-menu mode clears the accessory selection
        // by passing a null point and accessory; that result is ignored. The final return consumes
        // the event only when nothing was picked and selectPoi(null, false) returns true; when
        // something was picked, short-circuiting skips selectPoi.
        if (this.mode.displayMode == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
            /*
             * Now we try left overs.
             */
            this.mode.selectAccessory(null,
                    null,
                    AccessoryToolbar.AccessoryMode.FREE,
                    true);
        }
        /*
         * Empty space and nothing else.
         */
        return ticket.parent() == null && this.mode.selectPoi(null, false);
    }

    /**
     * Releases both observable lists; mode and projector are left untouched.
     */
    @Override
    public final void dispose() {
        this.descriptors.dispose();
        this.poiEvents.dispose();
    }
}
