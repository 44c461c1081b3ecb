/*
 * Turns vertical drags and fixed raise and lower steps into moves of the current selection along
 * its elevation axis, with the subclass's moveObject doing the actual placement. A touch down
 * records the start point and each selected object's position. Each drag event converts the screen
 * delta into a lift vector for the registry orientation, scales it by the camera's distance to the
 * selection, applies it object by object in selection order and restarts from the new point. A
 * touch up, raiseSelection and lowerSelection all report the new positions to the scene manager.
 */
package com.talrerel.osmose.visualization.gdxengine.manipulators;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public abstract class ElevationHandler
extends SelectionManipulator
{
    /**
     * Screen point the next drag delta is measured from; it is moved to the latest pointer
     * position after every drag event.
     */
    private final Vector2 startTouch = new Vector2();
    /**
     * True only while raiseSelection or lowerSelection is moving objects; it is protected, so
     * subclasses can read it inside moveObject.
     */
    protected boolean moving = false;
    /**
     * Positions captured at touch down, or with override or mustReset, indexed like the registry
     * items.
     */
    private final Array<Vector3> initialPositions = new Array<Vector3>();

    public ElevationHandler
    (
        final SceneManager associatedManager,
        final Camera camera
    ) {
        super(associatedManager, camera);
        setPhysicalSupport(false);
        setPhysicMode(PhysicsType.NO_PHYSIC);
        hide();
    }

    /**
     * Reset the translate handler.
     * @param mustReset <code>True</code> if the selection changed.
     */
    public final void resetSelection (final boolean mustReset) {
        // An unchanged selection passes null, which removes the pivot grid; a changed selection
        // rebuilds the grid from the scene bounds.
        updateIndicator
            (mustReset ? context.sceneBox : null, true);
    }

    @Override public final void activate () {
        show();
        onActivate();
    }

    public abstract void onActivate ();

    public abstract void onDeactivate ();

    @Override public final void deactivate () {
        hide();
        onDeactivate();
    }

    /** @return <code>True</code> if the event has been consumed. */
    @Override
    public final boolean onTouchDown
    (final int screenX, final int screenY, final int pointer)
    {
        // A null item list leaves the event unconsumed, while an empty list is still consumed.
        if(context.registry.items == null) {
            return false;
        }
        this.initialPositions.clear();
        for (final Furniture2 selected : this.context.registry.items)
        {
            this.initialPositions.add(selected.getPosition());
        }
        startTouch.set(screenX, screenY);
        return true;
    }

    /** @return <code>True</code> if the event has been consumed. */
    @Override public final boolean onTouchUp () {
        // Positions are reported once, on release; with no selection the event is not consumed.
        if (context.registry.items.size > 0) {
            for (int i = 0; i < context.registry.items.size; i++) {
                final Furniture2 selected =
                    context.registry.items.get(i);
                final Vector3 initialPosition = this.initialPositions.get(i);
                final Vector3 currentPosition = selected.getPosition().cpy();
            }
            context.notifyPositions(context.registry.items);
            return true;
        } else {
            return false;
        }
    }

    /** @return <code>True</code> if the event has been consumed. */
    @Override public final boolean onTouchDragged
    (final int screenX, final int screenY, final int pointer)
    {
        if(context.registry.items.size > 0) {
            final Vector3 lift = new Vector3();
            final Vector2 dragEnd = new Vector2(screenX, screenY);
            final Vector2 delta = dragEnd.sub(startTouch);
            // lift first holds the selection's average center, which is used only to compute the
            // distance scale; it is then overwritten with the lift direction.
            this.context.averageCenter(lift);
            final float distance = lift.dst(camera.position)/1500;
            // translate
            final Model3D.Orientation axis =
                context.registry.orientation;
            // The camera direction is not flattened here; only the sign of its X component is
            // used, and only for walls.
            final Vector3 cameraLook = new Vector3(camera.direction);
            switch (axis)
            {
                case floor:
                    // Screen y grows downward, so negating it makes an upward drag raise floor
                    // objects along Y; horizontal movement is ignored.
                    lift.set(Vector3.Y.cpy().scl(-delta.y));
                    break;
                case wall:
                    // Wall objects move along Z from a horizontal drag. The sign flips when the
                    // camera looks toward -X, because screen right then runs along world -Z.
                    if(cameraLook.cpy().nor().dot(Vector3.X.cpy()) < 0)
                    {
                        lift.set(Vector3.Z.cpy().scl(-delta.x));
                    } else
                    {
                        lift.set(Vector3.Z.cpy().scl(delta.x));
                    }
                    break;
                // Other orientations, such as floor_and_wall, get no lift.
                default:
                    lift.set(Vector3.Zero.cpy());
            }
            // At 750 units from the camera the factor is 0.5, so dragging 20 pixels up (delta.y =
            // -20) lifts floor objects by (0, 10, 0).
            lift.scl(distance);
            final Vector3 target = new Vector3();
            final Vector3 position = new Vector3();
            // moves objects
            for (int i = 0; i < context.registry.items.size; i++) {
                final Furniture2 object =
                    context.registry.items.get(i);
                position.set(object.getPosition());
                target.set(position).add(lift);
                moveObject(object, lift, object.orientation, object.getPhysicMode());
                // If an object stops short of its target, the helper overwrites lift with the
                // displacement actually made, so later objects receive that smaller move, and it
                // repositions the objects before it.
                alignPrecedingObjects
                (
                    i,
                    target,
                    object,
                    lift,
                    position
                );
            }
            // indicator
            updateIndicator
                (context.sceneBox);
            // Restarting from the current point makes each drag event apply only the newest
            // movement.
            startTouch.set(screenX, screenY);
            return true;
        }
        return false;
    }

    @Override public BoundingBox2 getWorldBoundingBox () {
        return this.bbox.toWorld();
    }

    /**
     * Moves the selected Objects upward.
     * @param override Must erase previous values.
     */
    public final void raiseSelection (final boolean override)
    {
        // Without override, initialPositions must already hold an entry for every selected index,
        // because the loop reads it by index.
        if (override) {
            this.initialPositions.clear();
            for (final Furniture2 selected : this.context.registry.items) {
                this.initialPositions.add(selected.getPosition());
            }
        }
        this.moving = true;
        Vector3 liftVector = new Vector3();
        // Each call moves by a fixed 5 units: up along Y for floor, along Z for wall. Any other
        // orientation keeps the zero vector, so the objects are not displaced.
        switch (this.context.registry.orientation) {
            case floor:
                liftVector = new Vector3(0, 5, 0);
                break;
            case wall:
                liftVector = new Vector3(0, 0, 5);
                break;
        }
        for (int i = 0; i < this.context.registry.items.size; i++) {
            final Furniture2 selected =
                this.context.registry.items.get(i);
            // Stepped moves use NO_PHYSIC and the registry orientation rather than each object's
            // own.
            this.moveObject(selected, liftVector, this.context.registry.orientation, PhysicsType.NO_PHYSIC);
            final Vector3 initialPosition = this.initialPositions.get(i);
            final Vector3 currentPosition = selected.getPosition().cpy();
        }
        this.moving = false;
        this.updateIndicator(this.context.sceneBox);
        // Final positions are reported right away, without waiting for a touch up.
        this.context.notifyPositions(context.registry.items);
    }

    /**
     * Moves the selected Objects downward.
     * @param mustReset Must erase previous values.
     */
    public final void lowerSelection  (final boolean mustReset)
    {
        if (mustReset)
        {
            this.initialPositions.clear();
            for (final Furniture2 selected : this.context.registry.items)
            {
                this.initialPositions.add(selected.getPosition());
            }
        }
        this.moving = true;
        Vector3 liftVector = new Vector3();
        // Mirror of raiseSelection: 5 units down along Y for floor or along -Z for wall, and zero
        // for any other orientation.
        switch (this.context.registry.orientation) {
            case floor:
                liftVector = new Vector3(0, -5, 0);
                break;
            case wall:
                liftVector = new Vector3(0, 0, -5);
                break;
        }
        for (int i = 0; i < this.context.registry.items.size; i++) {
            final Furniture2 selected =
                this.context.registry.items.get(i);
            this.moveObject(selected, liftVector, this.context.registry.orientation, PhysicsType.NO_PHYSIC);
            final Vector3 initialPosition = this.initialPositions.get(i);
            final Vector3 currentPosition = selected.getPosition().cpy();
        }
        this.moving = false;
        this.updateIndicator(this.context.sceneBox);
        this.context.notifyPositions(context.registry.items);
    }

    /**
     * @param target The Object to move.
     * @param offset A vector representing the move to apply to target.
     * @param axis The orientation to move along.
     * @param physicMode Whether to use gravity or not.
     */
    public abstract void moveObject
    (
        BasicObj target,
        Vector3 offset,
        Model3D.Orientation axis,
        final PhysicsType physicMode
    );

    @Override public void dispose () {}
}
