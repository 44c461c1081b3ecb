/*
 * Configuration point where an accessory can be attached to furniture. Its State chooses the icon
 * style: addRepresentation(State) records the state and restyles every PoiRender using that state
 * and the current POI mode. attachTo either places the point on a newly attached accessory or
 * moves it back to the position stored by saveRelativePosition, so that position must be saved
 * before attachTo needs it. Elevation is forced to zero while the point is disabled or invisible.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.poi.json.AnchorPoi;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController.DisplayMode;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController.PoiMode;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.MaterialRenderer.RenderEntry;
import com.talrerel.osmose.visualization.gdxengine.render.widget.PoiRender;

import java.util.ArrayList;
import java.util.List;

public final class ConfigPoint extends BasePoint {

    public State state;
    public AccessoryObj accessory;
    public boolean shadeEnabled;
    public boolean locked;
    private Vector3 savedPosition;
    public final List<String> anchorIds;
    public final List<String> anchorNames;
    public boolean unrestricted;

    public ConfigPoint(AnchorPoi anchor, Furniture2 parent) {
        this.anchorIds = anchor.anchorIds;
        this.anchorNames = new ArrayList<String>();
        this.unrestricted = true;
        this.setName(anchor.displayName);
        this.owner = parent;
        this.addRepresentation(RepresentationType.CONFIG_POI);
        // With no anchor ids nothing can be attached, so the point starts shaded; otherwise it
        // offers to add an accessory. This call uses the State overload, while the call above adds
        // the base icon.
        this.addRepresentation(anchorIds.isEmpty()? State.SHADE : State.ADD_ACCESSORY);
    }

    @Override
    public final String toString() {
        return "ConfigPoint (anchorIds : " + anchorIds + ", anchorNames : " + anchorNames + ")";
    }

    public final boolean hasPlacedAccessory() {
        // An accessory counts as placed only when its local bounding box is valid.
        return this.accessory != null && accessory.getObjectBoundingBox().isValid();
    }

    public final void attachTo(
            final AccessoryObj newAccessory,
            final Array<BasePoint> receipt,
            boolean reverse,
            final DisplayMode displayMode) {

        if (newAccessory != null) {

            // In reverse mode the point is not moved: an accessory with a valid box is linked and
            // restyled, and one with an invalid box is dropped.
            if (reverse) {

                if (newAccessory.getObjectBoundingBox().isValid()) {

                    this.accessory = newAccessory;
                    this.applyDisplayMode(displayMode);

                } else {

                    this.accessory = null;
                    this.addRepresentation(State.ADD_ACCESSORY);
                }

            } else {

                // Puts the point on the front face of the box, the centre pushed half the depth
                // along the depth axis. A box 40 deep moves it 20 units forward.
                final BoundingBox2 BB = newAccessory.getBB(newAccessory.getPosition(), newAccessory.getRotation());

                if (BB.isValid()) {

                    final Vector3 position = new Vector3();
                    BB.getCenter(position);
                    position.add(BB.depthAxis.cpy().scl(BB.getDepth() / 2));

                    this.setPosition(position.x, position.y, position.z, false);

                    final Vector3 cachedPosition = this.getWorldPosition();
                    final Vector3 receiptPosition = new Vector3();

                    for (int i=0; i< receipt.size; i++) {
                        receiptPosition.set(receipt.get(i).getWorldPosition());
                        // This checks for another point that is either visible or belongs to the
                        // same accessory and lies within a tenth of the box width and height. If
                        // one is found, the glue vector, a tenth of the width along the width
                        // axis, is applied through setPosition with its flag set. Only the first
                        // such point counts. For example, width 60 and height 30 give tolerances
                        // of 6 and 3 and a glue vector of length 6.
                        if (receipt.get(i) != this
                                && (receipt.get(i).elevation > 0.001f
                                || receipt.get(i).getParent() == newAccessory)
                                && Math.abs((cachedPosition.x - receiptPosition.x)) < (BB.getWidth() / 10)
                                && Math.abs((cachedPosition.y - receiptPosition.y)) < (BB.getHeight() / 10)) {

                            Vector3 glueVector = BB.widthAxis.cpy().scl(BB.getWidth() / 10);
                            this.setPosition(glueVector.x, glueVector.y, glueVector.z, true);
                            break;
                        }
                    }

                    this.accessory = newAccessory;
                    this.applyDisplayMode(displayMode);

                } else {

                    this.accessory = null;
                    this.setPosition(savedPosition.x , savedPosition.y , savedPosition.z, false);
                    this.addRepresentation(State.ADD_ACCESSORY);
                }
            }
        } else {

            // Without an accessory the point offers to add one again. It returns to the saved
            // position only outside reverse mode.
            this.accessory = null;
            if (!reverse) {
                this.setPosition(savedPosition.x, savedPosition.y, savedPosition.z, false);
            }
            this.addRepresentation(State.ADD_ACCESSORY);
        }
    }

    private void applyDisplayMode(final DisplayMode displayMode) {

        // Any other display mode leaves the current state unchanged.
        switch (displayMode) {

            case FULL_POI:
                this.addRepresentation(this.shadeEnabled ? State.SHADE : State.CONFIG);
                break;
            case ADD_POI_AND_ACCESSORY_MENU:
                this.addRepresentation(State.UNVISIBLE);
        }
    }

    public final boolean isAccessible() {
        // Always true unless the root object is modular, in which case unrestricted decides; the
        // constructor sets it to true.
        return !(this.getRootParent().isModular()) || unrestricted;
    }

    @Override
    public final void accept(ObjectVisitor objectVisitor) {
        objectVisitor.visit(this);
    }

    @Override
    public final ConfigPoint asConfigPoint() {
        return this;
    }

    public final void updateDirection() {
        // The facing direction is the Z axis turned by the local rotation, whereas InfoPoint uses
        // the inverse rotation.
        direction.set(Vector3.Z.cpy().mul(this.getRotation().cpy()).nor());
    }

    @Override
    public final void setElevation(float alpha) {
        if (this.state == State.DISABLED || this.state == State.UNVISIBLE) {
            super.setElevation(0f);
        } else {
            super.setElevation(alpha);
        }
    }

    @Override
    public final void setPoiType(final PoiMode type){
        // Reapplies the current state so the icons pick up the new mode.
        super.setPoiType(type);
        this.addRepresentation(this.state);
    }

    public final void addRepresentation (State state) {
        this.state = state;
        for (RenderEntry representation : this.shapeRepresentations) {
            if (representation.getClass() == PoiRender.class) {
                ((PoiRender) representation).setStyle(this.poiType, state);
            }
        }
    }

    public final void saveRelativePosition() {
        // Stores a copy of the local position, so later moves do not change it.
        this.savedPosition = this.getPosition().cpy();

    }

    public enum State {
        ADD_ACCESSORY,
        CONFIG,
        SHADE,
        DISABLED,
        UNVISIBLE
    }

}
