package com.talrerel.osmose.visualization.gdxengine.manipulators;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.helpers.GridBackground;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

/**
 * Gestionnaire de rotation des objets sélectionnés.
 * <p>
 *
 * La rotation se fait par un pincer pour les écrans tactiles
 * ou par deux boutons pour les pc.
 *
 */
public abstract class RotationHandler
extends SelectionManipulator
{
    /**
     * Touch distances scale by this constant over the screen width in density-scaled pixels.
     */
    private static final double SCREEN_SIZE_CONSTANT = 450;
    /**
     * Scale of the touch interactions against the screen size.
     */
    private static final double screenScale =
        SCREEN_SIZE_CONSTANT/(
            Gdx.graphics.getWidth()*Gdx.graphics.getDensity()
        );

    private final Vector2 firstTouch = new Vector2();
    private final Vector2 secondTouch = new Vector2();
    /** True from the second finger's touch down until the gesture's touch up. */
    private boolean secondTouchDown;
    private float baseAngle;
    private float totalAngle;
    private GridBackground pivot;
    private float rotationOffset;

    public RotationHandler(final SceneManager context, final Camera camera) {
        super(context, camera);
        setPhysicalSupport(false);
        setPhysicMode(PhysicsType.NO_PHYSIC);
        // Starts hidden; activate shows it.
        hide();
    }

    @Override public final void activate () {
        show();
        onActivate();
    }

    public abstract void onActivate ();

    @Override public final void deactivate () {
        this.bbox.reset();
        hide();
    }

    /**
     * Remet à zéro le sélecteur de rotation.
     * @param mustReset True ssi la sélection a changée.
     */
    public final void resetRotation (final boolean mustReset) {
        // Dropping the pivot and angles makes the next gesture start from zero.
        pivot = null;
        totalAngle = 0f;
        baseAngle = 0f;
        rotationOffset = 0f;
        bbox.reset();
        // Without a selection change the indicator is removed, because a null box takes the
        // tear-down path.
        updateIndicator(mustReset ? context.sceneBox : null);
    }

    @Override
    public final boolean onTouchDown
    (final int screenX, final int screenY, final int pointer) {
        // With nothing selected the touch is not consumed and passes on to other handlers.
        if (context.registry.items.size == 0) {
            return false;
        }
        // Only the first two pointers are tracked; others are consumed but ignored.
        if (pointer == 0) {
            this.firstTouch.set(screenX, screenY);
        } else if (pointer == 1) {
            this.secondTouch.set(screenX, screenY);
            this.secondTouchDown = true;
        }
        return true;
    }

    @Override public final boolean onTouchUp () {
        this.secondTouchDown = false;
        final Array<Furniture2> objects =
            context.registry.items;
        if (objects.size > 0) {
            // Positions are reported once on release, not on every drag step.
            context.notifyPositions(objects);
        }
        return true;
    }

    @Override
    public final boolean onTouchDragged
    (final int screenX, final int screenY, final int pointer) {
        final Array<Furniture2> objects =
            context.registry.items;
        if (objects.size > 0 && (pointer == 0 || pointer == 1)) {
            // get last angle
            final Vector2 oldLine =
                this.secondTouch.cpy().sub(this.firstTouch);
            if (pointer == 0) {
                this.firstTouch.set(screenX, screenY);
            } else if (pointer == 1) {
                this.secondTouch.set(screenX, screenY);
            }
            // get the new angle of difference
            final Vector2 newLine =
                this.secondTouch.cpy().sub(this.firstTouch);
            // The angle change between the lines is doubled. Without a second finger down since
            // the last touch up, the second touch is stale and no angle is taken.
            final float delta = this.secondTouchDown ? newLine.angle(oldLine) *2 : 0f;
            // Runs before totalAngle is updated, so the angle from this step is only checked on
            // the next call.
            clampAngle();
            final Vector3 center = new Vector3();
            context.averageCenter(center);
            // Rotation happens around the average center of the selection. The consumed angle is
            // subtracted, so totalAngle accumulates with the opposite sign.
            this.totalAngle -= rotateSelection(objects, delta, context.registry.orientation, true, center);
        }
        return true;
    }

    /**
     * Rotates the selection by one positive step.
     */
    public final void rotateClockwise () {
        if (context.registry.items.size == 0) {
            return;
        }
        final Vector3 center = new Vector3();
        context.averageCenter(center);
        // Passing false for elastic marks a button step rather than a drag.
        this.totalAngle -= rotateSelection
        (
            context.registry.items,
            1F,
            context.registry.orientation,
            false,
            center
        );
        context.registry.items.first();
        context.notifyPositions(context.registry.items);
        clampAngle();
    }

    /**
     * Rotates the selection by one negative step.
     */
    public final void rotateCounterClockwise () {
        if (context.registry.items.size == 0) {
            return;
        }
        final Vector3 center = new Vector3();
        context.averageCenter(center);
        this.totalAngle -= rotateSelection
        (
            context.registry.items,
            -1F,
            context.registry.orientation,
            false,
            center
        );
        context.registry.items.first();
        context.notifyPositions(context.registry.items);
        clampAngle();
    }

    /**
     * Remet l'angle en dessous de 360.
     */
    private void clampAngle () {
        // Once the total strays a full turn from baseAngle it snaps back to it instead of wrapping
        // modulo 360.
        if (Math.abs(this.totalAngle - this.baseAngle) >= 360F) {
            this.totalAngle = this.baseAngle;
        }
    }

    /**
     * Rotates the selected Objects, and discount the consumed rotation.
     * @param objects The selected Objects to rotate.
     * @param amount The amount of rotation to apply.
     * @param axis The orientation of the selection.
     * @param elastic true if called from a drag gesture
     * @param center Center of rotation
     * @return The consumed rotation angle.
     */
    public abstract float rotateSelection
    (
        Array<Furniture2> objects,
        float amount,
        Model3D.Orientation axis,
        boolean elastic,
        Vector3 center
    );

    /**
     * No resources are owned, so there is nothing to release.
     */
    @Override public void dispose () {}
}
