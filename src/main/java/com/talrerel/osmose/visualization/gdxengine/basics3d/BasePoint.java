/*
 * Base for points of interest that are drawn as 2D icons over the 3D scene and belong to a
 * furniture owner. On each update the world position is projected to screen coordinates and every
 * render entry is moved there, while setElevation drives the icon alpha. Picking uses a small box
 * pushed out along the point's facing direction, which computeDirection turns into world
 * orientation through the parent. setPoiType remembers the previous mode so that reset and
 * restorePoiType can go back to it. The debug mode adds an arrow along the direction and stops
 * show and hide from changing visibility.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard.CupboardDoor;
import com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard.DoorSet;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController.PoiMode;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.MaterialRenderer.RenderEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.Arrow3D;
import com.talrerel.osmose.visualization.gdxengine.render.widget.PoiRender;

public abstract class BasePoint extends SimpleObj {

    /**
     * Both icon paths name the same file, so config and info points differ only in their colours.
     */
    public static final String CONFIG_ICON_PATH = VisualizationListener.iconFolder + "poic_add.png";
    public static final String INFO_ICON_PATH = VisualizationListener.iconFolder + "poic_add.png";
    /**
     * Size of the picking box along each axis.
     */
    private static final Vector3 BOUNDS_SIZE = new Vector3(10, 10, 10);

    protected BoundingBox2 boundingBox;
    protected final Vector3 direction = new Vector3();
    public final Vector2 screenAnchor = new Vector2();
    protected Vector2 screenPosition;
    protected Vector2 anchorPosition;
    public float elevation;
    public Furniture2 owner;

    public PoiMode poiType;
    private PoiMode poiTypeRealValue;

    private final Vector2 cachedScreenPosition = new Vector2();
    private Arrow3D arrowRepresentation;

    @Override
    public void accept(ObjectVisitor objectVisitor) { }

    public BasePoint() {
        screenPosition = new Vector2();
        anchorPosition = new Vector2();
    }

    public final Vector3 computeDirection() {
        if (this.getParent() instanceof DoorSet || this.getParent() instanceof CupboardDoor) {
            // Door parents take the rotation of the root object. Any other parent must be a
            // Furniture2 and supplies its own rotation. The stored direction is copied, so it
            // stays in local space.
            return direction.cpy().mul(getRootParent().getRotation());
        }
        return direction.cpy().mul(((Furniture2) this.getParent()).getSimpleObjRotation());
    }

    @Override
    public BoundingBox2 getWorldBoundingBox() {
        // The box is built lazily and rebuilt only when the world position moves. Either way it is
        // centred on the point, turned with the root object and shifted along the facing direction
        // by BOUNDS_SIZE dotted with the direction, divided by three. For a unit axis direction
        // that is 10 / 3, about 3.33 units.
        if (boundingBox == null) {
            boundingBox = new BoundingBox2(getWorldPosition(), computeDirection(), BOUNDS_SIZE);
            boundingBox.setCenter(this.getWorldPosition());
            boundingBox.setRotation(this.getRootParent().getWorldRotation());
            boundingBox.translate(this.computeDirection().setLength(BOUNDS_SIZE.dot(direction) / 3)); // Dirty Arbitrary
        } else if (!boundingBox.position.cpy().equals(getWorldPosition())) {
            boundingBox.setPosition(this.getWorldPosition());
            boundingBox.setCenter(this.getWorldPosition());
            boundingBox.setRotation(this.getRootParent().getWorldRotation());
            boundingBox.translate(this.computeDirection().setLength(BOUNDS_SIZE.dot(direction) / 3));
        }
        return boundingBox;
    }

    @Override
    public BoundingBox2 getObjectBoundingBox() {
        // Local-space box, shifted by half rather than a third of the size along the direction,
        // which is 5 units for a unit axis direction. A new box is returned on every call.
        return new BoundingBox2(
                this.getPosition().cpy().add(
                        this.direction.cpy().setLength(BOUNDS_SIZE.dot(direction) / 2) // Dirty Arbitrary
                ),
                direction, BOUNDS_SIZE);
    }

    @Override
    public void update(CameraController controller) {
        final Vector3 pos = this.getWorldPosition();
        // The screen, anchor and cached positions all take the same projected x and y.
        final Vector32 newPos = controller.perspectiveCamera.project(new Vector32(pos.x, pos.y, pos.z));
        this.screenPosition.set(newPos.x, newPos.y);
        this.anchorPosition.set(newPos.x, newPos.y);
        this.cachedScreenPosition.set(newPos.x, newPos.y);
        // Config points that cannot be reached are faded to zero alpha on every update unless
        // debug mode is on.
        if (asConfigPoint()!=null && !asConfigPoint().isAccessible() && poiType != PoiMode.POI_DEBUG) {
            setElevation(0);
        }
        for (RenderEntry representation : this.shapeRepresentations) {
            representation.setOffset(newPos.x, newPos.y);
        }
    }

    protected final void addRepresentation(final RepresentationType representationType) {
        PoiRender representation;
        switch (representationType) {
            case CONFIG_POI:
                representation = ((PoiRender) RenderSettings.createMaterial(PoiRender.basePointRenderId));
                representation.setAccessoryTexture(CONFIG_ICON_PATH);
                break;
            case INFO_POI:
                representation = ((PoiRender) RenderSettings.createMaterial(PoiRender.basePointRenderId));
                representation.setAccessoryTexture(INFO_ICON_PATH);
                break;
            default:
                Gdx.app.log("Basepoint", "Erreur POIRepresentation");
                representation = null;
        }
        representation.setOffset(anchorPosition.x, anchorPosition.y);
        switch (representationType) {
            case CONFIG_POI:
                representation.shadowColor = PoiRender.lightColor;
                representation.borderColor = PoiRender.darkColor;
                break;
            case INFO_POI:
                representation.shadowColor = PoiRender.pointColor;
                representation.borderColor = ColorConstants.infoBorderColor;
                break;
        }
        // The icon starts with the current elevation as its alpha. Its hit radius is half the
        // sprite width plus density, so a sprite 32 wide with density 4 gives 20.
        representation.alpha = this.elevation;
        this.add(representation);
        representation.radius = (representation.sprite.regionWidth / 2 + representation.density);
    }

    @Override
    public BasePoint asBasePoint() {
        return this;
    }

    @Override
    public float getRayIntersection(Ray ray) {
        Vector3 intersection = new Vector3();
        // Gives the distance from the ray origin to the hit on the world box, or -1 on a miss, so
        // callers can compare distances and ignore negative ones.
        if (this.getWorldBoundingBox().intersects(ray, intersection)) {
            return ray.origin.dst(intersection);
        }
        return -1;
    }

    @Override
    public void remove() {
        // Drops the owner link before the base removal runs.
        owner = null;
        super.remove();
    }

    public final Vector2 getAnchorPosition() {
        return anchorPosition;
    }

    public void setElevation(float alpha) {
        this.elevation = alpha;
        // Only entries whose class is exactly PoiRender receive the alpha; subclasses and other
        // entries keep theirs.
        for (RenderEntry representation : this.shapeRepresentations) {
            if (representation.getClass() == PoiRender.class) {
                ((PoiRender) representation).alpha = alpha;
            }
        }
    }

    public void setPoiType(PoiMode type){
        // The current mode is saved as the previous one before switching, so two calls in a row
        // lose the first saved value. The debug arrow is built only once: it starts at the world
        // position and extends 50 units along the world direction.
        this.poiTypeRealValue = this.poiType;
        this.poiType = type;
        if (this.poiType == PoiMode.POI_DEBUG) {
            if (arrowRepresentation == null) {
                arrowRepresentation = (Arrow3D) RenderSettings.createSceneEntry(Arrow3D.typeId);
                Vector3 center = getWorldPosition();
                Vector3 front = center.cpy().add(computeDirection().setLength(50));
                this.arrowRepresentation.style.start.setXYZ(center.x, center.y, center.z);
                this.arrowRepresentation.style.end.setXYZ(front.x, front.y, front.z);
                this.arrowRepresentation.style.color.set(ColorConstants.debugArrowColor);
                this.arrowRepresentation.build();
                this.add(arrowRepresentation);
            }
        }
    }

    public final void restorePoiType() {
        poiType = poiTypeRealValue;
    }

    @Override
    public void show() {
        // In debug mode the visibility is frozen, so debug points are neither shown nor hidden by
        // these calls.
        if (poiType != PoiMode.POI_DEBUG) {
            super.show();
        }
    }

    @Override
    public void hide() {
        if (poiType != PoiMode.POI_DEBUG) {
            super.hide();
        }
    }

    public final void reset() {
        // Disables the debug arrow, unreferences and hides the point, then switches back to the
        // mode saved before the last setPoiType call. That call itself records the current mode as
        // the new previous one.
        if (arrowRepresentation != null) {
            arrowRepresentation.enabled = false;
        }
        unRef();
        this.isVisible = false;
        setPoiType(poiTypeRealValue);
    }

    public enum RepresentationType {
        CONFIG_POI,
        INFO_POI
    }

    /**
     * The matching subclass overrides this so callers can downcast without instanceof; the base
     * version returns null.
     */
    public InfoPoint asInfoPoint(){
        return null;
    }

    public ConfigPoint asConfigPoint(){
        return null;
    }
}
