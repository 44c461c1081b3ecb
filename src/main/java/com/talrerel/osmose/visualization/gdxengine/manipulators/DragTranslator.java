/*
 * Turns one-finger drags and programmatic offsets into world-space moves of the current selection,
 * and leaves the actual placement of each object to the subclass's moveObject. A touch down
 * records the starting screen point and each selected object's position. Each drag event then maps
 * the screen delta to a world vector from the selection orientation and the camera heading, scales
 * it by the camera's distance to the selection, moves the objects in selection order, and restarts
 * the delta from the new point. A touch up reports the resulting positions to the scene manager,
 * while applyOffset performs a similar move in one call without distance scaling.
 */
package com.talrerel.osmose.visualization.gdxengine.manipulators;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.DepthComparator;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

/**
 * Manipulates the selection to drag it across the 3D world.
 */
public abstract
class DragTranslator
extends SelectionManipulator
{
    /**
     * Screen point the next drag delta is measured from; it is moved to the latest pointer
     * position after every drag event.
     */
    private final Vector2 dragStart = new Vector2();
    /**
     * Positions captured at touch down, or by applyOffset with override, indexed in the same order
     * as the registry's items.
     */
    private final Array<Vector3> initialPositions = new Array<>();
    private final DepthComparator depthComparator;

    public DragTranslator
    (
        final SceneManager associatedManager,
        final Camera camera
    ) {
        super(associatedManager, camera);
        // Drags move objects without physical support here, but each object's own physics mode is
        // still passed to moveObject during a drag.
        setPhysicalSupport(false);
        setPhysicMode(PhysicsType.NO_PHYSIC);
        depthComparator = new DepthComparator();
    }

    @Override
    public final void activate ()
    {
        show();
        onActivate();
    }

    public abstract void onActivate ();

    public abstract void onDeactivate ();

    @Override
    public final void deactivate ()
    {
        hide();
        onDeactivate();
    }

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
        dragStart.set(screenX, screenY);
        return true;
    }

    @Override
    public final boolean onTouchUp ()
    {
        // Positions are reported to the context once, on release, rather than on every drag event;
        // with no selection the event is not consumed.
        if (context.registry.items.size > 0)
        {
            for (int i = 0; i < context.registry.items.size; i++)
            {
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

    @Override
    public final boolean onTouchDragged
    (final int screenX, final int screenY, final int pointer) {
        final Array<Furniture2> objects = context.registry.items;
        if(objects.size > 0)
        {
            // dragEnd.sub mutates dragEnd in place, so delta and dragEnd are the same vector,
            // holding current minus start: from (100, 200) to (110, 190) gives (10, -10).
            final Vector2 dragEnd = new Vector2(screenX, screenY);
            // translate
            final Vector2 delta = dragEnd.sub(dragStart);
            final Model3D.Orientation axis = context.registry.orientation;
            // The camera heading is flattened onto the horizontal plane and normalized, so camera
            // pitch does not affect how far or which way a drag moves objects.
            final Vector3 cameraLook = new Vector3(camera.direction);
            cameraLook.y = 0f;
            cameraLook.nor();
            Vector3 translateVector;
            switch (axis)
            {
                case floor:
                    // Rotates the screen delta, laid on the floor plane, by the turn from -Z to
                    // the camera heading. For a camera looking along -Z the rotation is the
                    // identity, so a drag of (10, 20) gives (10, 0, 20): right along +X and toward
                    // the viewer along +Z.
                    final Quaternion q = new Quaternion();
                    final Vector3 v = Vector3.Z.cpy().scl(-1);
                    q.setFromCross(v, cameraLook);
                    translateVector = q.transform
                    (
                        new Vector3(delta.x, 0, delta.y)
                    );
                    break;
                case wall:
                    // When the heading points toward +Z, screen right runs along world -X, so the
                    // horizontal delta is negated.
                    if(cameraLook.cpy().nor().dot(Vector3.Z.cpy()) >= 0)
                    {
                        delta.x = -1*delta.x;
                    }
                    // Screen y grows downward, so it is negated to make an upward drag move the
                    // selection up along Y.
                    translateVector = new Vector3(delta.x, -delta.y, 0);
                    break;
                case floor_and_wall:
                    if(cameraLook.cpy().nor().dot(Vector3.Z.cpy()) >= 0)
                    {
                        delta.x = -1*delta.x;
                    }
                    // Objects on both floor and wall only slide along X; vertical drag movement is
                    // ignored.
                    translateVector = new Vector3(delta.x, 0, 0);
                    break;
                default:
                    translateVector = Vector3.Zero.cpy();
            }
            final Vector3 center = new Vector3();
            this.context.averageCenter(center);
            // Converts pixels to world units in proportion to distance: at 300 units from the
            // camera, a 10-pixel drag moves 10 × 300 / 1500 = 2 units.
            translateVector.scl(center.dst(camera.position)/1500);
            final Vector3 target = new Vector3();
            final Vector3 position = new Vector3();
            // moves objects
            for (int i = 0; i < objects.size; i++) {
                final Furniture2 object = objects.get(i);
                position.set(object.getPosition());
                target.set(position).add(translateVector);
                moveObject(object, translateVector, object.getPhysicMode());
                // If the object did not end at its target, the helper overwrites translateVector
                // with the displacement actually made, so the objects after it receive that move,
                // and it repositions the objects before it.
                alignPrecedingObjects
                (
                    i,
                    target,
                    object,
                    translateVector,
                    position
                );
            }
            this.updateIndicator(context.sceneBox);
            // Restarting from the current point keeps deltas incremental; otherwise each event
            // would re-add the whole movement since touch down.
            dragStart.set(screenX, screenY);
            return true;
        }
        return false;
    }

    @Override public BoundingBox2 getWorldBoundingBox () {
        return this.bbox.toWorld();
    }

    /**
     * Reset the drag translator.
     * @param mustReset <code>true</code> if the selection changed.
     */
    public final void resetSelection (final boolean mustReset)
    {
        // A changed selection rebuilds the pivot grid from the scene bounds; otherwise null is
        // passed, which removes the grid.
        updateIndicator(mustReset ? context.sceneBox : null, true);
    }

    /**
     * Moves the selected Objects according to the given offset.
     * @param offset The screen offset to apply.
     * @param override If <code>true</code>, stores the current positions first.
     */
    public final void applyOffset
    (
        final Vector2 offset,
        final boolean override
    ) {
        // Without override, initialPositions must already hold an entry for every selected index,
        // because the loop reads it by index.
        if (override) {
            this.initialPositions.clear();
            for (final Furniture2 selected : this.context.registry.items) {
                this.initialPositions.add(selected.getPosition());
            }
        }
        Vector3 translateVector = new Vector3();
        for (int i = 0; i < context.registry.items.size; i++) {
            final Furniture2 selected =
                context.registry.items.get(i);
            // Unlike a drag, the orientation is read per object, so a mixed selection can move
            // along different planes.
            final Model3D.Orientation axis = selected.orientation;
            final Vector3 cameraLook = new Vector3(camera.direction);
            cameraLook.y = 0;
            // Negated so that it points horizontally from the scene back toward the camera.
            cameraLook.nor().scl(-1);
            // The X and Z axes turned 45 degrees about Y act as diagonals. The signs of the
            // heading's projections onto them pick one of four camera quadrants, and each quadrant
            // maps the offset to world X/Z turned by a multiple of 90 degrees: (3, 4) becomes (3,
            // 0, 4) when both signs are positive and (-3, 0, -4) when both are negative.
            final Matrix4 rotationY = new Matrix4().rotate(Vector3.Y,-45);
            // The caller's offset serves every selected object, so the wall cases flip a copy.
            final Vector2 screenOffset = new Vector2(offset);
            switch (axis)
            {
                case floor:
                    final Vector3 xFacing = Vector3.X.cpy().mul(rotationY).nor();
                    final Vector3 zFacing = Vector3.Z.cpy().mul(rotationY).nor();
                    final float xProjection = cameraLook.dot(xFacing);
                    final float zProjection = cameraLook.dot(zFacing);
                    if (xProjection > 0)
                    {
                        if (zProjection > 0)
                        {
                            translateVector = new Vector3(offset.x, 0, offset.y);
                        } else
                        {
                            translateVector = new Vector3(offset.y, 0, -offset.x);
                        }
                    } else
                    {
                        if (zProjection > 0)
                        {
                            translateVector = new Vector3(-offset.y, 0, offset.x);
                        } else
                        {
                            translateVector = new Vector3(-offset.x, 0, -offset.y);
                        }
                    }
                    break;
                case wall:
                    if(cameraLook.cpy().nor().dot(Vector3.Z.cpy()) >= 0)
                    {
                        screenOffset.x = -1*screenOffset.x;
                    }
                    // Here both wall components are negated, and no distance scaling is applied.
                    translateVector = new Vector3(-screenOffset.x, -screenOffset.y, 0);
                    break;
                case floor_and_wall:
                    if(cameraLook.cpy().nor().dot(Vector3.Z.cpy()) >= 0)
                    {
                        screenOffset.x = -1*screenOffset.x;
                    }
                    translateVector = new Vector3(-screenOffset.x, 0, 0);
                    break;
                default:
                    translateVector = Vector3.Zero.cpy();
            }
            // Programmatic offsets always move with NO_PHYSIC, whatever the object's own mode.
            moveObject(selected, translateVector, PhysicsType.NO_PHYSIC);
            final Vector3 initialPosition = this.initialPositions.get(i);
            final Vector3 currentPosition = selected.getPosition().cpy();
        }
        context.averageCenter(translateVector);
        updateIndicator(context.sceneBox);
        context.notifyPositions(context.registry.items);
    }

    /**
     * Moves the given object in places.
     * @param target The Object to move.
     * @param offset A vector representing the move to apply to target.
     * @param physicMode Whether to use gravity or not.
     */
    public abstract void moveObject
    (
        BasicObj target,
        Vector3 offset,
        PhysicsType physicMode
    );

    @Override public void dispose () {}
}
