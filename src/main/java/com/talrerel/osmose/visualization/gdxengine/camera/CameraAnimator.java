/*
 * Drives the camera of a TrackballController through Universal Tween Engine timelines:
 * updateCamera frames the whole scene, focusOnPoi aims at a point of interest, frameNode frames
 * one node and moveToSavedState flies back to a saved start or end state. Each of these builds a
 * parallel timeline of tweens on the controller, whose values the PositionAccessor registered in
 * the constructor reads and writes, and starts it on the one tweenManager; focusOnPoi, frameNode
 * and moveToSavedState first kill whatever is running. A TweenEventListener attached to every
 * timeline disables controller input and fades the overlay when the animation begins, and on
 * completion re-enables input and settles pending POI add or remove requests. poiMode decides
 * which requests animate at all, and dampPosition separately eases a position toward the focus
 * according to the elapsed field.
 */
package com.talrerel.osmose.visualization.gdxengine.camera;

import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.DimensionedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.overlay.CircularPath;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;

public final class CameraAnimator implements Disposable {

    /**
     * Elapsed time after which the damping of {@link #dampPosition(Vector3, Vector3)} reaches its full strength.
     */
    private final float smoothTime;

    /**
     * Animated object: every tween in this class except animateFocus targets it, so its accessor
     * decides what the numeric tween types mean.
     */
    final TrackballController controller;
    final PoiController inputProcessor;
    /**
     * Taken from controller.controller; supplies the focus, target, up vector, orbit settings and
     * fitting distances for every animation.
     */
    final CameraController scene;
    /**
     * Curve applied in dampPosition to the elapsed fraction; circleIn computes 1 - sqrt(1 - a*a),
     * so it rises slowly at first (a = 0.5 gives about 0.134).
     */
    private final Interpolation easing;
    public PoiDisplayMode poiMode;
    /**
     * Time read by dampPosition to scale its damping; this class only reads it.
     */
    float elapsed;
    /**
     * Owns every timeline started here; killing it in stopTweens, frameNode or dispose cancels all
     * camera and overlay animations at once.
     */
    final TweenManager tweenManager;
    /**
     * Saved camera states: moveToSavedState animates toward one of them and restoreState hands one
     * to the controller directly.
     */
    private final CameraState startState;
    private final CameraState endState;

    CameraAnimator(final TrackballController controller, final PoiController inputProcessor) {
        easing = Interpolation.circleIn;
        smoothTime = 4.0f;
        this.controller = controller;
        this.inputProcessor = inputProcessor;
        scene = controller.controller;
        tweenManager = new TweenManager();

        startState = new CameraState();
        endState = new CameraState();
        poiMode = PoiDisplayMode.MODERATE;
        // Accessors are registered in the static Tween registry, so tweens on TrackballController
        // and DimensionedObj objects use them from this point on.
        Tween.registerAccessor(TrackballController.class, new PositionAccessor());
        Tween.registerAccessor(DimensionedObj.class, new TweenValueAccessor());
    }

    /**
     * Frames the whole scene.
     *
     * @param duration Animation duration. When <code>0</code>, the camera is placed immediately.
     */
    public final void updateCamera(final float duration) {
        // focusOn runs before the validity check, so the scene focus is updated even when no
        // animation follows.
        final BoundingBox2 bb = scene.scene.computeObjectBounds();
        scene.focusOn(bb);
        // Animates only for a nonzero duration and valid bounds; an empty scene or a duration of 0
        // takes the immediate placement branch.
        if (duration != 0 && bb.isValid()) {
            final Vector3 tmp = new Vector3();

            if (scene.orbit.enabled) {
                // With orbit enabled the start pitch is -60 unless orbit.pitch is already at or
                // below -60, then -30; e.g. pitch -45 starts from -60, pitch -70 from -30.
                if (scene.orbit.pitch > -60) {
                    tmp.set(0, 0, 1).rotate(Vector3.X, -60).nor().scl(scene.distance).add(scene.target);
                } else {
                    tmp.set(0, 0, 1).rotate(Vector3.X, -30).scl(scene.distance).add(scene.target);
                }
            } else {
                // Without orbit the start point uses the configured pitch itself, at
                // scene.distance from the target.
                tmp.set(0, 0, 1).rotate(Vector3.X, scene.orbit.pitch).nor().scl(scene.distance).add(scene.target);
            }

            // Places the camera at the start point, looking at the target, before the timeline
            // moves it toward the framed state.
            controller.applyState(tmp, scene.target.cpy().sub(tmp).nor(), scene.up);
            // Stores the same Vector3 object as scene.target, so any in-place change to
            // orbitCenter, as dampPosition makes, also moves scene.target.
            controller.orbitCenter = scene.target;

            PositionAccessor.setAnchor(scene.target);

            if (scene.orbit.enabled) {
                // The angle target adds 360 below 180 so the tween sweeps a full turn further;
                // e.g. orbit.distance 90 targets 450, while 200 stays 200.
                final Timeline timeline = Timeline.createParallel()
                        .push(Tween.to(controller, 6, duration).target(scene.orbit.distance < 180 ? scene.orbit.distance + 360 : scene.orbit.distance))
                        .push(Tween.to(controller, 2, duration).target(scene.position.y))
                        .push(Tween.to(controller, 7, duration).target(scene.distance))
                        .push(Tween.to(controller, 4, duration).target(scene.target.x, scene.target.y, scene.target.z));
                // Registers for the begin and complete events that TweenEventListener handles.
                timeline.setCallbackTriggers(TweenEventListener.getPriority());
                timeline.setCallback(new TweenEventListener(controller, scene.scene, inputProcessor, true));
                timeline.start(tweenManager);
            } else {
                // Same as the orbit branch but without the type-2 tween toward scene.position.y.
                final Timeline timeline = Timeline.createParallel()
                        .push(Tween.to(controller, 6, duration).target(scene.orbit.distance < 180 ? scene.orbit.distance + 360 : scene.orbit.distance))
                        .push(Tween.to(controller, 7, duration).target(scene.distance))
                        .push(Tween.to(controller, 4, duration).target(scene.target.x, scene.target.y, scene.target.z));
                timeline.setCallbackTriggers(TweenEventListener.getPriority());
                timeline.setCallback(new TweenEventListener(controller, scene.scene, inputProcessor, true));
                timeline.start(tweenManager);
            }
        } else {
            // Immediate placement: uses scene.position directly and aims at the focus center
            // rather than scene.target.
            final Vector3 tempPos = new Vector3(
                    scene.position.x,
                    scene.position.y,
                    scene.position.z
            );

            // A new vector, not shared with scene.target, unlike the animated branch.
            controller.orbitCenter = scene.getFocus().getCenter(new Vector3());
            controller.applyState(Geometry.round(tempPos, 100), controller.orbitCenter.cpy().sub(tempPos), scene.up
            );
        }
    }

    /**
     * Tween type 1 on a DimensionedObj goes through TweenValueAccessor; the value reaches 1
     * (shown) or 0 (hidden) in 0.2 seconds.
     */
    public final void animateFocus(final DimensionedObj room, final boolean show) {
        Timeline.createSequence().push(Tween.to(room, 1, .2f).target(show ? 1 : 0)).start(tweenManager);
    }

    /**
     * Only kills the tweens; unlike stopTweens it leaves controller.inputEnabled as it is.
     */
    @Override
    public final void dispose() {
        tweenManager.killAll();
    }

    /**
     * Focus on the provided POI of a point node.
     *
     * @param point The point to focus. Can be <code>null</code>.
     * @param node The node the camera aims. Can't be <code>null</code>.
     * @param parent True if we focus on the node parent object, else focus on the node itself.
     */
    final void focusOnPoi(final BasePoint point, final Furniture2 node, final boolean parent) {
        // Animates only for a given point in full POI mode with FULL, or in add-and-accessory mode
        // for a point owned by an external model while POI mode is not NONE. Otherwise the camera
        // stays put and a pending add or remove is confirmed.
        if ((inputProcessor.displayMode == PoiController.DisplayMode.FULL_POI && poiMode == PoiDisplayMode.FULL && point != null) || (
                inputProcessor.displayMode == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU && point != null && point.owner != null && point.owner.isModular() && poiMode != PoiDisplayMode.NONE
        )) {
            // Cancels any running camera timeline so its tweens do not fight the new ones over the
            // same controller values.
            stopTweens();
            // With parent set, the whole root object's bounds are framed and its front is used;
            // otherwise only the node's bounds and the point's own direction.
            final BoundingBox2 bb = parent ? node.getRootParent().getWorldBoundingBox() : node.getWorldBoundingBox();
            final Vector3 target = bb.getCenter(new Vector3());
            final Vector3 currentUp = new Vector3(scene.up);
            final Vector3 position = point.getWorldPosition();
            final Vector3 front =
                    parent ? bb.front.cpy() : point.computeDirection();

            // A front that points mostly upward is bent by half a Z unit in the root parent's
            // world rotation and renormalized, giving it a usable horizontal component.
            if (front.dot(Vector3.Y) > .8f) {
                front.add(Vector3.Z.cpy().scl(.5f))
                        .mul(point.getRootParent().getWorldRotation())
                        .nor();
            }

            // An invalid box gives a diagonal of 0, so the distance comes from fitDistance(0)
            // scaled by the zoom.
            final float diag = bb.isValid() ? bb.getDimensions(new Vector3()).len() : 0;
            float distance = scene.fitDistance(diag) * scene.orbit.zoom;
            final Vector3 center;
            final float rotation0 = PositionAccessor.headingDegrees(front);
            final float rotation1;
            final float rotation2;

            // For a point whose owner is modular the camera centers on the owner's external model
            // bounds when valid, else on the point itself.
            if ((point.owner != null) && point.owner.isModular()) {
                final BoundingBox2 modelBB = point.owner.getExternalModelBB();
                center = modelBB.isValid() ? modelBB.getCenter(new Vector3()) : position;
            } else {
                center = position;
            }
            // Tilts front by the orbit pitch about the horizontal axis perpendicular to it, places
            // it at the fitted distance from center and keeps only the resulting height, the
            // target of the type-2 tween.
            rotation1 = front.rotate(Vector3.Y.cpy().crs(front).nor(), scene.orbit.pitch).setLength(distance).add(center).y;
            // A heading of 0 is replaced by 360 when the camera's current heading around the
            // target exceeds 180; the direction is the same, but the circular-path angle tween
            // gets a different end value.
            if (rotation0 != 0 || !(PositionAccessor.headingDegrees(controller.getCamera().position.cpy().sub(target)) > 180)) {
                rotation2 = rotation0;
            } else {
                rotation2 = 360;
            }
            // setAnchor is a static call on PositionAccessor, so the anchor is not tied to this
            // timeline; updateCamera, focusOnPoi and frameNode each set it just before starting
            // theirs.
            PositionAccessor.setAnchor(target);
            final Timeline timeline = Timeline.createParallel();
            final Tween centerTween = Tween.to(controller, 4, 2f).target(
                    center.x,
                    center.y,
                    center.z
            );
            centerTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(centerTween);
            // Tweens the up vector to its current value, keeping it fixed during the flight.
            final Tween upTween = Tween.to(controller, 5, 2f).target(
                    currentUp.x,
                    currentUp.y,
                    currentUp.z
            );
            upTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(upTween);
            final Tween angleTween = Tween.to(controller, 6, 2f).target(rotation2).build();
            // CircularPath drives how the engine moves between start and end values of this angle
            // tween.
            angleTween.path(new CircularPath());
            angleTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(angleTween);
            final Tween distanceTween = Tween.to(controller, 7, 2f).target(distance);
            distanceTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(distanceTween);
            final Tween heightTween = Tween.to(controller, 2, 2f).target(rotation1);
            heightTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(heightTween);
            timeline.setCallbackTriggers(TweenEventListener.getPriority());
            timeline.setCallback(new TweenEventListener(controller, scene.scene, inputProcessor, true));
            timeline.start(tweenManager);
        } else if (!inputProcessor.isOpened() && !inputProcessor.adding) {
            if (inputProcessor.isExpanded() || inputProcessor.removing) {
                inputProcessor.confirmRemove();
            }
        } else {
            inputProcessor.confirmAdd();
        }
    }

    /**
     * end selects endState, only in FULL mode; otherwise startState is used in any mode but NONE,
     * and when neither applies the current object is shown again without moving the camera.
     */
    final void moveToSavedState(final boolean end, final boolean delay) {
        if ((end && poiMode == PoiDisplayMode.FULL)
                || (!end && poiMode != PoiDisplayMode.NONE)) {
            final Vector3 targetP,
                    targetT,
                    targetU,
                    targetD;
            if (end) {
                // targetP holds the saved direction, targetD the saved target and targetT the
                // saved position; distance and heading derive from the last two.
                targetP = endState.direction;
                targetD = endState.target;
                targetT = endState.position;
                targetU = endState.up;
            } else {
                targetP = startState.direction;
                targetD = startState.target;
                targetT = startState.position;
                targetU = startState.up;
            }
            // Orbit radius of the saved state, the straight-line distance from its target to its
            // position.
            final float distance = targetD.dst(targetT);
            final float xAngleTarget = PositionAccessor.headingDegrees(targetT.cpy().sub(targetD));

            // A zero vector means the state was never saved
            if (!targetP.isZero()) {
                stopTweens();
                final Timeline timeline = Timeline.createParallel();
                final Tween centerTween = Tween.to(controller, 4, 2f).target(
                        targetD.x,
                        targetD.y,
                        targetD.z
                );
                centerTween.ease(TweenEquations.easeInOutExpo);
                timeline.push(centerTween);
                final Tween upTween = Tween.to(controller, 5, 2f).target(
                        targetU.x,
                        targetU.y,
                        targetU.z
                );
                upTween.ease(TweenEquations.easeInOutExpo);
                timeline.push(upTween);
                final Tween distanceTween = Tween.to(controller, 7, 2f).target(distance);
                distanceTween.ease(TweenEquations.easeInOutExpo);
                timeline.push(distanceTween);
                final Tween heightTween = Tween.to(controller, 2, 2f).target(targetT.y);
                heightTween.ease(TweenEquations.easeInOutExpo);
                timeline.push(heightTween);
                // Uses tween type 1 on the controller for the heading, unlike the type 6 used by
                // the other methods.
                final Tween angleTween = Tween.to(controller, 1, 2f).target(xAngleTarget);
                angleTween.path(new CircularPath());
                final Tween pathTween = angleTween.build();
                pathTween.ease(TweenEquations.easeInOutExpo);
                timeline.push(pathTween);
                timeline.setCallbackTriggers(TweenEventListener.getPriority());
                // delay is passed as the listener's show flag, deciding whether completion
                // confirms a pending add or remove.
                timeline.setCallback(new TweenEventListener(controller, scene.scene, inputProcessor, delay));
                timeline.start(tweenManager);
            }
        } else {
            // Fallback when poiMode forbids the move: the current object, if any, is shown through
            // the POI controller.
            if (inputProcessor.currentObject != null) {
                inputProcessor.showOrHide(inputProcessor.currentObject, true, true);
            }
        }
    }

    /**
     * True restores endState, false startState, through the controller without animation.
     */
    final void restoreState(final boolean saveState) {
        controller.restoreState(saveState ? endState : startState);
    }

    /**
     * Changes position and nextStep in place and moves controller.orbitCenter; every correction is
     * scaled by easing(min(1, elapsed / smoothTime)), so it grows from 0 to full strength after 4
     * time units.
     */
    final void dampPosition(final Vector3 position, final Vector3 nextStep) {
        // Moves orbitCenter toward the focus center by the eased fraction of the gap; e.g. elapsed
        // 2 gives a fraction of about 0.134.
        controller.orbitCenter
                .add(scene
                        .getFocus()
                        .center()
                        .cpy()
                        .sub(controller.orbitCenter)
                        .scl(easing.apply(Math.min(1.0f, elapsed / smoothTime)))
                );

        // Direction from the position to the updated orbit center, reused below to correct the
        // distance.
        nextStep.set(controller.orbitCenter.cpy().sub(position).nor());
        position.sub(scene.getFocus().center());
        // Adds a small heading increment, the eased fraction with the input capped at 0.7, to the
        // current heading and rotates the position back around the focus center.
        PositionAccessor.rotateAroundPivot(
                PositionAccessor.headingDegrees(position) + easing.apply(Math.min(.7f, elapsed / smoothTime)),
                position.add(scene.getFocus().center()),
                scene.getFocus().center()
        );
        // Pulls the height toward scene.position.y by the eased share of the difference, upward
        // when below and downward when above.
        if (position.y < scene.position.y) {
            position.add(
                    Vector3.Y.cpy()
                            .setLength((scene.position.y - position.y) * easing.apply(Math.min(1.0f, elapsed / smoothTime)))
            );
        } else {
            position.add(
                    Vector3.Y.cpy()
                            .scl(-1.0f)
                            .setLength((position.y - scene.position.y) * easing.apply(Math.min(1.0f, elapsed / smoothTime)))
            );
        }

        // Pushes the position away from the orbit center when closer than scene.distance and
        // toward it when farther, again by the eased share of the gap.
        final float currentDistance = position.dst(controller.orbitCenter);
        if (currentDistance < scene.distance) {
            position.add(
                    nextStep.cpy()
                            .scl(-1.0f)
                            .setLength((scene.distance - currentDistance) * easing.apply(Math.min(1.0f, elapsed / smoothTime)))
            );
        } else {
            position.add(
                    nextStep.cpy()
                            .setLength((currentDistance - scene.distance) * easing.apply(Math.min(1.0f, elapsed / smoothTime)))
            );
        }
    }

    /**
     * Applies a state in which the camera shows the content of a node.
     *
     * @param node The node to frame. Can't be <code>null</code>.
     * @param fast Show flag handed to the callback run when the animation ends.
     */
    final void frameNode(final Furniture2 node, final boolean fast) {
        // In NONE mode the call does nothing, not even stopping running tweens.
        if (poiMode != PoiDisplayMode.NONE) {
            // Kills tweens directly instead of calling stopTweens, so controller input is not
            // re-enabled here.
            tweenManager.killAll();

            final BoundingBox2 bb = node.getWorldBoundingBox();
            final Vector3 currentUp = new Vector3(scene.up);
            final Vector3 target = bb.getCenter(new Vector3());

            // Starts from the node's local rotation; a mostly upward front gets half a Z unit
            // added, any other half a Y unit, and is renormalized.
            final Vector3 front = Vector3.Z.cpy().mul(node.getRotation());
            if (front.dot(Vector3.Y) > .8f) {
                front.add(Vector3.Z.cpy().scl(.5f)).nor();
            } else {
                front.add(Vector3.Y.cpy().scl(.5f)).nor();
            }

            final float diag = bb.isValid() ? bb.getDimensions(new Vector3()).len() : 0;
            // Never closer than scene.nearDistance, so a tiny or invalid box (diagonal 0) still
            // leaves room.
            final float distance = Math.max(scene.fitDistance(diag) * scene.orbit.zoom, scene.nearDistance);
            // Planned camera point, used for the height target and for the jump check below.
            final Vector3 p = front.cpy().setLength(distance).add(target);
            final float rotation1 = PositionAccessor.headingDegrees(front);
            // Jump immediately when the camera is already close to the destination
            final float duration = !(controller.getCamera().position.dst(p) < 10) ? 2 : 0;

            PositionAccessor.setAnchor(target);
            final Timeline timeline = Timeline.createParallel();
            final Tween centerTween = Tween.to(controller, 4, duration).target(
                    target.x,
                    target.y,
                    target.z
            );
            centerTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(centerTween);
            final Tween upTween = Tween.to(controller, 5, duration).target(
                    currentUp.x,
                    currentUp.y,
                    currentUp.z
            );
            upTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(upTween);
            final Tween distanceTween = Tween.to(controller, 7, duration).target(distance);
            distanceTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(distanceTween);
            final Tween heightTween = Tween.to(controller, 2, duration).target(p.y);
            heightTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(heightTween);
            final Tween angleTween = Tween.to(controller, 6, duration).target(rotation1)
                    .build();
            angleTween.path(new CircularPath());
            angleTween.ease(TweenEquations.easeInOutExpo);
            timeline.push(angleTween);
            timeline.setCallbackTriggers(TweenEventListener.getPriority());
            timeline.setCallback(new TweenEventListener(controller, scene.scene, inputProcessor, fast));
            timeline.start(tweenManager);
        }
    }

    /**
     * Cancels all running animations and re-enables input that a begin callback may have disabled.
     */
    public final void stopTweens() {
        tweenManager.killAll();
        controller.inputEnabled = true;
    }

    /**
     * Orbit configuration read through scene.orbit: updateCamera chooses its start pose from
     * enabled, pitch and distance, and the fitting methods multiply by zoom.
     */
    public static final class CameraSettings {

        /**
         * Pitch angle of the camera. In degrees.
         */
        public float pitch;

        /**
         * The camera distance is the value returned by {@link CameraController#fitDistance(float)}
         * scaled by this factor.
         */
        public float zoom;
        /**
         * Always set to true by the constructor.
         */
        public boolean enabled;
        public float distance;

        /**
         * Creates a camera setting instance.
         * Arguments can be {@link Float#NEGATIVE_INFINITY} to keep the current values unchanged.
         *
         * @param distance The horizontal angle of the camera, in degrees.
         * @param pitch The pitch angle of the camera, in degrees.
         * @param zoom The zoom scaler.
         */
        public CameraSettings(float distance, float pitch, float zoom) {
            enabled = true;
            this.pitch = -30;
            this.zoom = 1.5f;

            // Float.isInfinite is also true for positive infinity, so either infinity keeps the
            // default; distance then stays 0, pitch -30 and zoom 1.5.
            if (!Float.isInfinite(distance)) {
                this.distance = distance;
            }
            if (!Float.isInfinite(pitch)) {
                this.pitch = pitch;
            }
            if (!Float.isInfinite(zoom)) {
                this.zoom = zoom;
            }
        }
    }

    // ==========================================================================================
    // Internal types
    //
    public enum PoiDisplayMode {
        /**
         * Only mode in which focusOnPoi animates in FULL_POI display mode and moveToSavedState
         * restores the end state.
         */
        FULL,

        /**
         * (default)
         */
        MODERATE,

        /**
         * The camera stays still.
         */
        NONE
    }

    /**
     * Timeline callback shared by every animation in this class; it relies on the timeline
     * registering the begin and complete triggers from getPriority.
     */
    static final class TweenEventListener implements TweenCallback {

        private final TrackballController controller;
        private final SceneManager node;
        private final PoiController poiScene;
        /**
         * Decides whether completion confirms pending add or remove requests or instead hides
         * secondary points and restores the selection.
         */
        private final boolean showing;

        TweenEventListener(
                final TrackballController controller, final SceneManager node,
                final PoiController listener, final boolean show
        ) {
            this.controller = controller;
            this.node = node;
            poiScene = listener;
            showing = show;
        }

        @Override
        public final void onEvent(final int type, final BaseTween<?> source) {
            if (controller != null) {
                // Animation begins
                if (type == 1) {
                    // The overlay is faded out only when it has a visible target or a bounding
                    // box, and its labels stay locked until completion.
                    if (node.overlay != null && (node.overlay.target != null && node.overlay.target.getVisibility() || node.overlay.boundingBox != null)) {
                        node.overlay.labelsLocked = true;
                        controller.tweener.animateFocus(node.overlay, false);
                    }
                    if (poiScene != null) {
                        // Cleared at the start and set again at completion, bracketing the
                        // animation.
                        poiScene.dirty = false;
                    }
                    controller.inputEnabled = false;
                    return;
                }
                // Animation completes
                if (type == 8) {
                    controller.focusPending = false;
                    if (node.overlay != null && (node.overlay.target != null && node.overlay.target.getVisibility()
                            || node.overlay.boundingBox != null)) {
                        node.overlay.labelsLocked = false;
                        controller.tweener.animateFocus(node.overlay, true);
                    }
                    controller.inputEnabled = true;
                    controller.idleTimer.reset();
                    if (poiScene != null) {
                        poiScene.dirty = true;
                        // In POI_UNVISIBLE mode all pending add state is dropped before the
                        // confirm checks, so adding no longer triggers confirmAdd.
                        if (poiScene.currentMode == PoiController.PoiMode.POI_UNVISIBLE) {
                            poiScene.adding = false;
                            poiScene.pendingObject = null;
                            poiScene.pendingPois.clear();
                        }
                        if (showing && (poiScene.isOpened() || poiScene.adding)) {
                            poiScene.confirmAdd();
                        } else if (showing && (poiScene.isExpanded() || poiScene.removing)) {
                            poiScene.confirmRemove();
                        }
                        // Without the show flag, an opened object outside POI_UNVISIBLE has its
                        // secondary points hidden and gets NORMAL selection when the selection
                        // renderer is locked or disabled, else SELECTED.
                        if (!showing && poiScene.isOpened() && poiScene.currentMode != PoiController.PoiMode.POI_UNVISIBLE) {
                            if (poiScene.currentObject != null) {
                                for (final BasePoint p : poiScene.currentObject.getBasePointsSecondary()) {
                                    p.hide();
                                }
                            }
                            if (poiScene.host.selectionRenderer.locked || !poiScene.host.selectionRenderer.enabled) {
                                poiScene.currentObject.setSelection(Pickable.Selection.NORMAL);
                            } else {
                                poiScene.currentObject.setSelection(Pickable.Selection.SELECTED);
                            }
                        }
                    }
                }
            }
        }

        /**
         * 9 is the begin flag 1 plus the complete flag 8, the two event types onEvent handles.
         */
        static int getPriority() {
            return 9;
        }
    }
}
