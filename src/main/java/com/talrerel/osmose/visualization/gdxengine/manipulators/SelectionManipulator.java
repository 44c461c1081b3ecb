package com.talrerel.osmose.visualization.gdxengine.manipulators;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.helpers.FloorGrid;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;

/**
 * Base class for components that modified the selection,
 * with tools such as : translation, rotation, elevation.
 */
public abstract class SelectionManipulator
extends ComposedObj
implements Disposable
{
    /**
     * The SceneManager on which this SelectionManipulator applies.
     */
    protected final SceneManager context;
    /**
     * The Camera on which this SelectionManipulator acts.
     */
    protected final Camera camera;
    /**
     * The anchor around which the objects will be manipulated
     */
    private Vector32 anchor;
    /**
     * The grid indicating the pivot point.
     */
    private FloorGrid indicator;
    /**
     * true if this SelectionManipulator is enabled.
     */
    public boolean enabled;

    public SelectionManipulator
    (
        SceneManager manager,
        Camera camera
    ) {
        this.context = manager;
        this.camera = camera;
        anchor = new Vector32();
    }

    /* SelectionManipulator implementation */

    /**
     * Called when this item has to be enabled/rendered.
     */
    public abstract void activate ();

    /**
     * Called when this item has to be disabled/not rendered.
     */
    public abstract void deactivate ();

    /**
     * Updates the indicator representing the current selection.
     * @param sceneBounds The bounding box of the whole scene.
     */
    public final void updateIndicator (BoundingBox2 sceneBounds) {
        updateIndicator(sceneBounds, false);
    }

    /**
     * Updates the indicator representing the current selection.
     * @param sceneBounds The bounding box of the whole scene.
     * @param mustClear If <code>true</code>, recreates the indicator instead of updating it
     */
    public final void updateIndicator
        (BoundingBox2 sceneBounds, boolean mustClear)
    {
        // Without a scene box or while disabled, the indicator is torn down and every child is
        // removed, not only the indicator.
        if (sceneBounds == null || this.enabled ==false) {
            if (indicator != null) {
                // removes children
                while(getChildren().size >0) {
                    BasicObj child = getChildren().get(0);
                    if (child != null) {
                        removeChild(child);
                    } else {
                        break;
                    }
                }
                // Nulling the field lets the next enabled call build a fresh grid instead of
                // updating a detached one.
                this.indicator = null;
            }
        } else {
            final Vector3 sceneCenter = new Vector3();
            context.averageCenter(sceneCenter);
            // The anchor is updated in place, so a grid already holding this same instance can see
            // the new center.
            anchor.setXYZ(sceneCenter.x, sceneCenter.y, sceneCenter.z);
            // mustClear forces a new grid, for example after the selection changes, instead of
            // resizing the old one.
            if (mustClear && indicator != null) {
                removeChild(indicator);
                indicator = null;
            }
            // get dimensions
            final Vector3 sceneDimensions = new Vector3();
            sceneBounds.getDimensions(sceneDimensions);
            if (indicator == null) {
                // The grid size is 0.8 times the diagonal of the scene box; a 3 x 4 x 0 box has
                // diagonal 5, so the grid is 4.
                indicator =  new FloorGrid
                (
                    0.8f*Geometry.length(
                        sceneDimensions.x, sceneDimensions.y, sceneDimensions.z
                    ),
                    context.registry.orientation,
                    anchor
                );
                addChild(indicator);
            } else {
                // Note that updateGrid takes the anchor before the orientation, the reverse of the
                // constructor order.
                indicator.updateGrid
                (
                    0.8f*Geometry.length(
                        sceneDimensions.x, sceneDimensions.y, sceneDimensions.z
                    ),
                    anchor,
                    context.registry.orientation
                );
            }
            // Runs on both paths so the grid never takes part in picking, whether new or reused.
            indicator.setSelectable(false);
        }
    }

    /**
     * Warns the SelectionManipulator that the user touched the screen.
     *
     * @param screenX The x coordinate (pixels) of the touch event.
     * @param screenY The y coordinate (pixels) of the touch event.
     * @param pointer The pointer id (1st finger used, 2nd, etc.).
     *
     * @return <code>true</code> if the event has been consumed by this SelectionManipulator.
     */
    public abstract boolean onTouchDown (int screenX, int screenY, int pointer);

    /**
     * Warns the SelectionManipulator that the user dragged their finger
     * across the screen.
     *
     * @param screenX The x coordinate (pixels) of the event.
     * @param screenY The y coordinate (pixels) of the event.
     * @param pointer The pointer id (1st finger used, 2nd, etc.).
     *
     * @return <code>true</code> if the event has been consumed by this SelectionManipulator.
     */
    public abstract boolean onTouchDragged (int screenX, int screenY, int pointer);

    /**
     * Warns the SelectionManipulator that the user lifted their finger
     * off the screen.
     *
     * @return <code>true</code> if the event has been consumed by this SelectionManipulator.
     */
    public abstract boolean onTouchUp ();

    /* Base utility methods */

    /**
     * Corrects the objects before the given index when the last moved
     * Object did not reach its target.
     * @param objectIndex The index of the Object that has just been translated in the loop.
     * @param offset The target position of the Object; reused as the correction.
     * @param lastObject The last moved Object.
     * @param direction Receives the actual displacement of lastObject.
     * @param position The position of lastObject before its move.
     */
    protected final void alignPrecedingObjects
    (
        final int objectIndex,
        final Vector3 offset,
        final Furniture2 lastObject,
        final Vector3 direction,
        final Vector3 position
    ) {
        // sub changes offset in place, so from here on offset holds target minus actual position,
        // not the target; zero means the object reached its target and nothing is corrected.
        if(Geometry.isZero(offset.sub(lastObject.getPosition()))==false) {
            // Flipped to actual minus target: how far lastObject fell short, added to each earlier
            // object.
            offset.scl(-1f);
            // direction is overwritten with the real displacement, so callers that reuse it as the
            // move vector use the clamped value for later objects.
            direction.set(lastObject.getPosition()).sub(position);
            // Only objects before objectIndex have moved already; later ones still get their own
            // move in the caller's loop.
            for (int i = objectIndex-1; i >= 0; i--) {
                final Furniture2 current =
                    context.registry.items.get(i);
                // The last argument is passed as true, which suggests a relative move by the
                // correction rather than an absolute placement.
                current.setPosition(offset.x, offset.y, offset.z, true);
            }
        }
    }
}
