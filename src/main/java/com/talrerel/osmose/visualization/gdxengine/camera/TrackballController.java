/*
 * Turns mouse, touch and key input into orbiting, panning and zooming of a camera around
 * orbitCenter, with inertia that decays every frame. The input handlers only record pointer
 * positions, key flags and yaw, pitch and pan velocities. update(), run once per frame, applies
 * these to camera.position, decays them, runs the idle timer that starts automatic focus, and
 * advances the tweener's tween manager. Most moves then pass through clampCameraPosition, which
 * writes accepted poses with applyState and keeps previousPosition. isCameraMoved compares against
 * previousPosition to decide POI focus. Animated resets and focus moves are tweens run by the
 * CameraAnimator tweener.
 */
package com.talrerel.osmose.visualization.gdxengine.camera;

import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.overlay.ElapsedTimer;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.overlay.TouchController;

/**
 * CameraManipulator that pivots the camera around a pivot point to keep a scene centered, and provides intuitive multi-touch gestures to manipulate the camera.
 */
public class TrackballController extends CameraManipulator implements Disposable {

	/**
	 * Multipliers for rotation, pan and zoom input, filled by configureSensitivity.
	 */
	public static final class Sensitivity {
		public float rotationSpeed;
		public float panSpeed;
		public float zoomSpeed;
	}

	public static enum Quality {
		LOW, MEDIUM, HIGH
	}

	/**
	 * Static, so all instances share it, and each constructor replaces it; configureSensitivity
	 * writes into this object and must run after a constructor has created it.
	 */
	private static Sensitivity densityDefaults;
	/**
	 * The copy of the final sensitivities that the drag, zoom and key handlers read.
	 */
	private static Sensitivity scaledSensitivity;

	private final PoiController sceneManager;
	private long lastFrameTime;
	private boolean zoomIn;
	private boolean zoomOut;

	/**
	 * Used to record the left mouse button state (for drag, etc).
	 */
	private boolean primaryPressed;

	/**
	 * Used to record the right mouse button state (for drag, etc).
	 */
	private boolean secondaryPressed;

	/**
	 * Used to record the middle mouse button state (for drag, etc).
	 */
	private boolean tertiaryPressed;

	/**
	 * Per-frame rotation in degrees that update applies around world Y (yaw) and the camera's
	 * right axis (pitch), shrinking by the damping values each frame.
	 */
	private float yawVelocity;
	private float pitchVelocity;
	/**
	 * Amount taken off panYVelocity each frame; panDampingDefault plays the same role for
	 * panXVelocity.
	 */
	private float panYDamping;
	private float panXVelocity;
	private float panYVelocity;
	/**
	 * Signs saved when a velocity is set, so the decay in update can see it cross zero and stop
	 * there instead of reversing.
	 */
	private int panXSign;
	private int panYSign;

	/** The camera target we are orbiting */
	Vector3 orbitCenter;

	/**
	 * Last pose accepted by clampCameraPosition: the reference for its hemisphere and no-change
	 * checks, for collision avoidance and for isCameraMoved.
	 */
	private final Vector3 previousPosition = new Vector3();
	/**
	 * Result of the last clampCameraPosition call; update uses it to restart the idle timer and to
	 * clear POI focus.
	 */
	private boolean positionChanged;
	private boolean inputLocked;

	public static enum MotionMode {
		ROTATION, PAN, ZOOM
	}

	/**
	 * Set by setMotionMode; one-finger drags then follow motionMode instead of the button and
	 * multi-touch gestures.
	 */
	private boolean alternateMode;
	private MotionMode motionMode;
	private boolean pointer0Down;
	private boolean pointer1Down;
	/**
	 * Last seen screen positions of pointers 0 and 1; drag deltas are measured against them before
	 * touchDragged overwrites them at its end.
	 */
	private final Vector2 pointer0Position;
	private final Vector2 pointer1Position;
	/**
	 * Unit direction of each finger's last whole-pixel move in a two-finger gesture, kept across
	 * events, so a finger that did not move in this event keeps its earlier direction.
	 */
	private Vector2 dragDirection = new Vector2(0, 0); // previous deltaP0
	private Vector2 previousDragDirection = new Vector2(0, 0); // previous
																// deltaP1
	private int yawSign = 1;
	private int pitchSign = 1;
	/**
	 * Rotation damping is raised from |velocity| / 10 in touchDragged but never below 0.2.
	 */
	private float yawDamping = 0.2f;
	private float pitchDamping = 0.2f;
	private float panDampingDefault = 5;
	/**
	 * Time and position of the first tap in a 500 ms window; slop checks in touchUp and
	 * touchDragged measure from lastTapPosition.
	 */
	private long lastTouchTime;
	private final Vector2 lastTapPosition;
	public final CameraAnimator tweener;
	/**
	 * Counts seconds without input, for automatic focus and for closing opened menus.
	 */
	final ElapsedTimer idleTimer;
	/**
	 * Negative (the -1 default) turns idle behaviour off; zero also makes the touch, drag and
	 * keyTyped handlers ignore input.
	 */
	private float autoRotateDelay;
	/**
	 * While true, update calls tweener.dampPosition every frame; touchDown and an animated reset
	 * clear it.
	 */
	boolean focusPending;
	/**
	 * Any mode other than DEACTIVATED makes clampCameraPosition refuse every move.
	 */
	ScreenshotRenderer.RenderMode state = ScreenshotRenderer.RenderMode.DEACTIVATED;

	/**
	 * Picks base sensitivities for the screen density, multiplies all three by the quality factor
	 * and copies them into scaledSensitivity. Example: DENSITY_2 with HIGH gives pan 0.8 × 2 =
	 * 1.6, zoom 2 and rotation 2. For a density not listed, the earlier values stay and are
	 * multiplied by the factor again.
	 */
	public static void configureSensitivity(final Quality quality) {
		switch (VisualizationListener.screenDensity) {
			case DENSITY_ERROR:
				densityDefaults.panSpeed = 3f;
				densityDefaults.zoomSpeed = 1f;
				densityDefaults.rotationSpeed = 1f;
				break;
			case GWT:
				densityDefaults.panSpeed = 1f;
				densityDefaults.zoomSpeed = 1.5f;
				densityDefaults.rotationSpeed = 10f;
				break;
			case DENSITY_0_75:
			case DENSITY_1:
				densityDefaults.panSpeed = 1.1f;
				densityDefaults.zoomSpeed = 1f;
				densityDefaults.rotationSpeed = 1f;
				break;
			case DENSITY_1_5:
				densityDefaults.panSpeed = 1f;
				densityDefaults.zoomSpeed = 1f;
				densityDefaults.rotationSpeed = 1f;
				break;
			case DENSITY_2:
			case DENSITY_3:
				densityDefaults.panSpeed = 0.8f;
				densityDefaults.zoomSpeed = 1f;
				densityDefaults.rotationSpeed = 1f;
				break;
			case DENSITY_4:
				densityDefaults.panSpeed = 0.7f;
				densityDefaults.zoomSpeed = 1f;
				densityDefaults.rotationSpeed = 1f;
				break;
			default:
				// keeps the previous values
				break;
		}
		float factor = 1f;
		switch (quality) {
			case HIGH:
				factor = 2.0f;
				break;
			case MEDIUM:
				factor = 1.5f;
				break;
			case LOW:
				factor = 1f;
				break;
		}
		densityDefaults.panSpeed *= factor;
		densityDefaults.zoomSpeed *= factor;
		densityDefaults.rotationSpeed *= factor;
		scaledSensitivity.panSpeed = densityDefaults.panSpeed;
		scaledSensitivity.zoomSpeed = densityDefaults.zoomSpeed;
		scaledSensitivity.rotationSpeed = densityDefaults.rotationSpeed;

	}

	/**
	 * Creates a new instance.
	 */
	public TrackballController(final Camera camera, final CameraController controller, final PoiController sceneManager, final Quality quality) {
		// The sensitivity objects are recreated here, and configureSensitivity at the end fills
		// them, so that call has to stay after their creation.
		super(ManipulatorMode.MANIPULATOR_MODE_TRACKBALL, camera, controller);
		densityDefaults = new Sensitivity();
		scaledSensitivity = new Sensitivity();
		this.sceneManager = sceneManager;
		// A copy, so the clamp below works on its own vector, not on the camera's.
		final Vector3 position = camera.position.cpy();
		previousPosition.set(position);
		// A copy, so pans that move orbitCenter leave the controller's target in place.
		orbitCenter = controller.target.cpy();
		motionMode = MotionMode.ROTATION;
		clampCameraPosition(position);
		// Direction is the normalised vector from the controller position toward its target.
		storeState(controller.position, controller.target.cpy().sub(controller.position).nor(), controller.up);
		this.pointer0Down = false;
		this.pointer1Down = false;
		this.pointer0Position = new Vector2();
		this.pointer1Position = new Vector2();
		this.resetEnabled = true;
		lastTouchTime = TimeUtils.millis();
		lastTapPosition = new Vector2(0, 0);
		tweener = new CameraAnimator(this, sceneManager);
		idleTimer = new ElapsedTimer();
		autoRotateDelay = -1.0f;
		configureSensitivity(quality);
	}

	@Override
	public final void resetCamera(final boolean animating) {
		// The animated path kills any running tweens first so they cannot fight the reset, then
		// tweens the camera back to the pose saved in animator.scene; the other path goes to the
		// base class.
		if (animating) {
			final CameraAnimator animator = this.tweener;
			animator.tweenManager.killAll();
			final Vector3 position = new Vector3();
			final Vector3 direction = new Vector3();
			final Vector3 up = new Vector3();
			animator.controller.readState(position, direction, up);
			// The camera turns back around the controller's target to the heading of its saved position.
			final Vector3 anchorPosition = new Vector3(animator.scene.target);
			final float savedAngle = PositionAccessor.headingDegrees(animator.scene.position.cpy().sub(anchorPosition));
			{
				// Both headings are measured around the same anchor, so their difference is the
				// turn to make.
				final float currentAngle = PositionAccessor.headingDegrees(position.cpy().sub(anchorPosition));
				// pick the saved angle on the side of the circle closest to the current one
				float targetAngle;
				// Picks the shorter way round. Example: saved 350, current 10: |360 − 350 + 10| =
				// 20 is less than 340, and current < 180 with saved > 180, so the target is −10, a
				// 20-degree turn. Saved 10, current 350: 700 is not less than 340, so the else-if
				// gives 370.
				if (Math.abs(360.0f - savedAngle + currentAngle) < Math.abs(savedAngle - currentAngle)) {
					if (currentAngle < 180.0f && savedAngle > 180.0f) {
						targetAngle = savedAngle - 360.0f;
					} else {
						targetAngle = savedAngle;
					}
				} else if (currentAngle > 180.0f && savedAngle < 180.0f) {
					targetAngle = savedAngle + 360.0f;
				} else {
					targetAngle = savedAngle;
				}
				// Fades POIs only when the camera is not within 1.0 of the saved position on every
				// axis and something is selected; only the first selected furniture is used.
				if (!position.epsilonEquals(animator.scene.position, 1.0f) && animator.scene.scene.boundsTracker.selection.isNotEmpty()) {
					final Furniture2 furniture = animator.scene.scene.boundsTracker.selection.items.first();
					if (furniture != null && !furniture.hidden) {
						final PoiController poiController = animator.inputProcessor;
						final Array points = furniture.getBasePoints();
						// One alpha per base point, in the same order as the array the tween
						// targets.
						final float[] alphas = new float[points.size];
						int index = 0;
						// only the focused POI stays visible
						for (final BasePoint point : (Array<BasePoint>) points) {
							if (point.poiType == PoiController.PoiMode.POI_FOCUS) {
								alphas[index] = 1.0f;
								index++;
								continue;
							}
							point.hide();
							// Each non-focused point is hidden and faded toward 0.001; a focused
							// point stays at 1.
							alphas[index] = 0.001f;
							index++;
						}
						// The tween type depends on the display mode; both fade over 0.5 s on the
						// POI controller's tween manager.
						if (poiController.displayMode == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
							Timeline.createParallel().push(Tween.to(furniture, 1, 0.5f).target(alphas)).start(poiController.tweenManager);
						} else {
							Timeline.createParallel().push(Tween.to(furniture, 2, 0.5f).target(alphas)).start(poiController.tweenManager);
						}
					} else if (furniture != null && !furniture.accessoriesHidden) {
						final PoiController poiController = animator.inputProcessor;
						final Array accessories = furniture.getBasePointAccessories();
						// With no accessories no tween is started.
						if (accessories.size > 0) {
							final float[] alphas = new float[accessories.size];
							int index = 0;
							for (final BasePoint point : (Array<BasePoint>) accessories) {
								if (point.poiType == PoiController.PoiMode.POI_FOCUS) {
									alphas[index] = 1.0f;
									index++;
									continue;
								}
								alphas[index] = 0.001f;
								index++;
							}
							Timeline.createParallel().push(Tween.to(furniture, 3, 0.5f).target(alphas)).start(poiController.tweenManager);
						}
					}
				}
				// The camera tweens only when it is more than 100 units from the saved position or
				// its heading is off by more than 5 degrees; otherwise the reset only clears
				// focusPending.
				if (position.cpy().sub(animator.scene.position).len() > 100.0f || Math.abs(currentAngle - targetAngle) > 5.0f) {
					// Saved orbit radius, which the distance tween returns to.
					final float distance = animator.scene.position.dst(animator.scene.target);
					// The heading tween turns the camera around the same point the angles were measured from.
					PositionAccessor.setAnchor(anchorPosition);
					// Timeline.push returns the same timeline, so afterUp, afterAngle,
					// afterDistance and fullSequence are all this parallel timeline, and its five
					// tweens run together for 2 s.
					final Timeline sequence = Timeline.createParallel();
					final Tween targetTween = Tween.to(animator.controller, 4, 2.0f).target(animator.scene.target.x, animator.scene.target.y,
							animator.scene.target.z);
					targetTween.ease(TweenEquations.easeInOutExpo);
					final Timeline afterUp = sequence.push(targetTween).push(Tween.to(animator.controller, 5, 2.0f).target(animator.scene.up.x,
							animator.scene.up.y, animator.scene.up.z));
					final Tween angleTween = Tween.to(animator.controller, 6, 2.0f).target(targetAngle);
					angleTween.ease(TweenEquations.easeInOutExpo);
					final Timeline afterAngle = afterUp.push(angleTween);
					final Tween distanceTween = Tween.to(animator.controller, 7, 2.0f).target(distance);
					distanceTween.ease(TweenEquations.easeInOutExpo);
					final Timeline afterDistance = afterAngle.push(distanceTween);
					final Tween heightTween = Tween.to(animator.controller, 2, 2.0f).target(animator.scene.position.y);
					heightTween.ease(TweenEquations.easeInOutExpo);
					final BaseTween fullSequence = afterDistance.push(heightTween);
					fullSequence.setCallbackTriggers(9);
					// The listener gets the controller, the scene and the input processor for its
					// callback.
					fullSequence.setCallback(new CameraAnimator.TweenEventListener(animator.controller, animator.scene.scene, animator.inputProcessor, true));
					((Timeline) fullSequence).start(animator.tweenManager);
				}
			}
			// Cleared in every animated case, even when no tween was started.
			focusPending = false;
			return;
		}
		super.resetCamera(false);
	}

	/**
	 * Accepts or rejects a proposed camera position and returns true only when the pose was
	 * applied and previousPosition updated.
	 */
	private boolean clampCameraPosition(final Vector3 position) {
		if (this.state != ScreenshotRenderer.RenderMode.DEACTIVATED) {
			return false;
		}
		// A negative dot of the unit offsets means the new position lies on the other side of the
		// orbit centre; it becomes the new reference without being applied.
		if (previousPosition.cpy().sub(orbitCenter).nor().dot(position.cpy().sub(orbitCenter).nor()) < 0.0d) {
			// means is on the wrong side of the object
			previousPosition.set(position);
			return false;
		}
		// Moves under 0.1 on every axis are ignored.
		if (previousPosition.epsilonEquals(position, 0.1f)) {
			return false;
		}
		// Radius before collision avoidance, used to keep the same radius when the camera is
		// lifted above the margin.
		final float desiredDistance = this.orbitCenter.dst(position);

		Vector3 viewDir = this.orbitCenter.cpy().sub(position.cpy()).nor();
		// Right is world Y crossed with the view direction; up is then at right angles to both.
		Vector3 right = Vector3.Y.cpy().crs(viewDir.cpy()).nor();
		Vector3 up = viewDir.cpy().crs(right.cpy().nor());

		final Vector3 ray = position.cpy().sub(this.orbitCenter);
		// Radius before collision avoidance; the maxDistance check below uses it.
		final float len = ray.len();

		// ray.nor() normalises ray in place, so from here on ray is a unit vector.
		controller.avoidCollisions(position, len, ray.nor(), previousPosition);

		// Below the margin, y is raised to it and the offset is rescaled to desiredDistance, so
		// the camera stays on a sphere of the old radius.
		if (position.y < CameraController.margin) {
			position.y = CameraController.margin;
			viewDir = position.cpy().sub(this.orbitCenter);
			viewDir.setLength(desiredDistance);
			position.set(this.orbitCenter.cpy().add(viewDir));
			viewDir = this.orbitCenter.cpy().sub(position.cpy()).nor();
			// Level up vector, so the tilt check below passes.
			up.set(Vector3.Y);
		}

		// The angle between world Y and up equals how steeply the view points up or down; 1.4835
		// rad is about 85 degrees, so steeper views are rejected and previousPosition is left as
		// it was.
		final double tilt = Math.acos(Vector3.Y.cpy().dot(up));
		if (!(tilt < 1.483529806137085)) {
			return false;
		}
		if (len <= controller.maxDistance) {
			this.applyState(position, viewDir, up);
			previousPosition.set(position);
		} else {
			// Pulls back onto the max-distance sphere. Example: len 120, maxDistance 100: unit ray
			// × −20 moves the camera 20 units toward the centre.
			position.add(ray.nor().scl(controller.maxDistance - len));
			this.applyState(position, viewDir, up);
			previousPosition.set(position);
		}

		return true;
	}

	/**
	 * @param vector aligns the camera with a point
	 */
	public final void alignToPoint(final Vector3 vector) {
		// Faces from the given point toward the orbit centre; up is built the same way as in
		// clampCameraPosition, and position is passed as null.
		final Vector3 viewDir = this.orbitCenter.cpy().sub(vector.cpy()).nor();
		applyState(null, viewDir, viewDir.cpy().crs(Vector3.Y.cpy().crs(viewDir.cpy()).nor()));
	}

	@Override
	public final void keyDown(final int keycode) {
		// Only sets flags that update turns into motion; Space starts an animated reset at once.
		switch (keycode) {
			case Input.Keys.UP:
				this.moveForward = true;
				return;
			case Input.Keys.DOWN:
				this.moveBackward = true;
				return;
			case Input.Keys.LEFT:
				this.moveLeft = true;
				return;
			case Input.Keys.RIGHT:
				this.moveRight = true;
				return;
			case Input.Keys.PAGE_DOWN:
			case Input.Keys.MINUS:
				this.zoomOut = true;
				return;
			case Input.Keys.PLUS:
			case Input.Keys.PAGE_UP:
				this.zoomIn = true;
				return;
			case Input.Keys.SPACE:
				resetCamera(true);
				return;
			default:
				return;
		}
	}

	@Override
	public final void keyUp(final int keycode) {
		// Clears the flags set by keyDown, which stops the motion in the next update.
		switch (keycode) {
			case Input.Keys.UP:
				this.moveForward = false;
				return;
			case Input.Keys.DOWN:
				this.moveBackward = false;
				return;
			case Input.Keys.LEFT:
				this.moveLeft = false;
				return;
			case Input.Keys.RIGHT:
				this.moveRight = false;
				return;
			case Input.Keys.PAGE_DOWN:
			case Input.Keys.MINUS:
				this.zoomOut = false;
				return;
			case Input.Keys.PLUS:
			case Input.Keys.PAGE_UP:
				this.zoomIn = false;
				return;
			default:
				return;
		}
	}

	@Override
	public final void touchDown(final int screenX, final int screenY, final int pointer, final int button) {
		// With idle behaviour on, any press restarts the idle timer and cancels pending focus
		// before the button checks, so even ignored buttons count as activity.
		if (autoRotateDelay >= 0) {
			idleTimer.reset();
			focusPending = false; // stop the focus
		}
		// A zero delay, or a button other than left, right or middle, leaves the press unrecorded.
		if (autoRotateDelay == 0 || button != Buttons.LEFT && button != Buttons.RIGHT && button != Buttons.MIDDLE) {
			return;
		}
		if (button == Buttons.LEFT) {
			this.primaryPressed = true;
		} else if (button == Buttons.RIGHT) {
			this.secondaryPressed = true;
		} else if (button == Buttons.MIDDLE) {
			this.tertiaryPressed = true;
		}
		// Only pointers 0 and 1 are tracked.
		if (pointer == 0) {
			pointer0Position.set(screenX, screenY);
			if (!pointer0Down) {
				pointer0Down = true;
			}
		} else if (pointer == 1) {
			pointer1Position.set(screenX, screenY);
			if (!pointer1Down) {
				pointer1Down = true;
			}
		}
		// double tap events
		if (TimeUtils.millis() - lastTouchTime < 500) {
			if (Gdx.app.getType() == ApplicationType.Android || Gdx.app.getType() == ApplicationType.iOS) {
				if (TouchController.isWithin(screenX, (int) lastTapPosition.x, TouchController.touchSlop)
						&& TouchController.isWithin(screenY, (int) lastTapPosition.y, TouchController.touchSlop)) {
					return;
				}
			} else if (screenX == (int) lastTapPosition.x && screenY == (int) lastTapPosition.y) {
				return;
			}
		} else {
			// Recorded only when more than 500 ms have passed since the recorded touch, so a quick
			// second tap keeps the first tap as the reference.
			lastTouchTime = TimeUtils.millis();
			lastTapPosition.set(screenX, screenY);
		}
	}

	@Override
	public final void touchUp(final int screenX, final int screenY, final int pointer, final int button) {
		if (autoRotateDelay == 0) {
			return;
		}
		// A release while the camera is within about 0.1 of previousPosition clears POI focus.
		if (resetEnabled) {
			if (!isCameraMoved()) {
				sceneManager.setPoiFocused(false);
			}
		}
		if (button != Buttons.LEFT && button != Buttons.RIGHT && button != Buttons.MIDDLE) {
			return;
		}

		if (button == Buttons.LEFT) {
			this.primaryPressed = false;
		} else if (button == Buttons.RIGHT) {
			this.secondaryPressed = false;
		} else if (button == Buttons.MIDDLE) {
			this.tertiaryPressed = false;
		}

		if (pointer == 0) {
			// Releasing pointer 0 within touchSlop of the recorded tap zeroes all four velocities,
			// so a tap stops a spinning or sliding camera.
			if (lastTapPosition.dst(screenX, screenY) < TouchController.touchSlop) {
				yawVelocity = 0;
				pitchVelocity = 0;
				panXVelocity = 0;
				panYVelocity = 0;
				if (resetEnabled) {
					sceneManager.setPoiFocused(false);
				}
			}
			pointer0Down = false;
		} else if (pointer == 1) {
			pointer1Down = false;
		}
	}

	@Override
	public final void touchDragged(final int screenX, final int screenY, final int pointer) {
		if (autoRotateDelay == 0) {
			return;
		}
		// In alternate mode only pointer 0 drags, and motionMode chooses the action.
		if (alternateMode) {
			if (pointer0Down && pointer == 0) {
				switch (motionMode) {
					case ROTATION:
						rotateByPointer(screenX, screenY);
						break;
					case PAN:
						panByPointer(screenX, screenY);
						break;
					case ZOOM:
						final Vector3 cameraPosition = new Vector3();
						final Vector3 viewDirection = new Vector3();
						readState(cameraPosition, viewDirection, new Vector3());
						// Zoom follows the drag length, negative when dragging down. Example: a 10
						// px drag straight down with zoomSpeed 1 moves the camera −10 × 5 = −50
						// units along the view direction.
						float zoomDelta = this.pointer0Position.dst(screenX, screenY);
						if (screenY - pointer0Position.y > 0) {
							zoomDelta *= -1.0f;
						}
						cameraPosition.add(viewDirection.cpy().nor().scl(zoomDelta * 5f * scaledSensitivity.zoomSpeed));
						this.positionChanged = clampCameraPosition(cameraPosition);
						break;
					default:
						Gdx.app.error("TRACKBALLMANIP", "unkown motion mode");
						break;
				}
			}
		} else {
			if (pointer0Down) {
				if (!pointer1Down) {
					// With one pointer, the left button rotates and the middle or right button
					// pans.
					if (this.primaryPressed) {
						rotateByPointer(screenX, screenY);
					} else if (this.tertiaryPressed || this.secondaryPressed) {
						panByPointer(screenX, screenY);
					}
				} else {
					final Vector2 pointer0Pos = this.pointer0Position.cpy();
					final Vector2 pointer1Pos = this.pointer1Position.cpy();
					if (pointer == 0) {
						pointer0Pos.set(screenX, screenY);
					} else if (pointer == 1) {
						pointer1Pos.set(screenX, screenY);
					}
					final Vector3 cameraPosition = new Vector3();
					final Vector3 viewDirection = new Vector3();
					readState(cameraPosition, viewDirection, new Vector3());
					// Finger spread before this event (cachedDelta) and after it (delta).
					final float cachedDelta = this.pointer1Position.cpy().sub(this.pointer0Position).len();
					final float delta = pointer1Pos.cpy().sub(pointer0Pos).len();
					final Vector2 deltaP0 = pointer0Pos.cpy().sub(this.pointer0Position);
					final Vector2 deltaP1 = pointer1Pos.cpy().sub(this.pointer1Position);
					// floating point errors can cause problems here, so we
					// prevent those from filtering through correctly
					if ((int) deltaP0.x != 0 || (int) deltaP0.y != 0) {
						dragDirection = deltaP0.cpy().nor();
					}
					if ((int) deltaP1.x != 0 || (int) deltaP1.y != 0) {
						previousDragDirection = deltaP1.cpy().nor();
					}
					// The average of both fingers' moves is the pan amount.
					deltaP0.add(deltaP1).scl(0.5f);
					final double dirDiff = dragDirection.dot(previousDragDirection);
					// Unit directions with a dot above 0.9 (within about 26 degrees) count as a
					// two-finger pan, scaled like panByPointer.
					if (dirDiff < 1.1f && dirDiff > 0.9f) {
						final float scale = cameraPosition.len() / this.storedPosition.len();
						final float panX = deltaP0.x * scaledSensitivity.panSpeed * 1.0f * scale;
						final float panY = deltaP0.y * scaledSensitivity.panSpeed * 1.0f * scale;
						this.panXVelocity = panX;
						this.panXSign = this.panXVelocity < 0 ? -1 : 1;
						this.panYVelocity = panY;
						this.panYSign = this.panYVelocity < 0 ? -1 : 1;
					} else if (this.panXVelocity == 0 && this.panYVelocity == 0) {
						final float zoomDelta = delta - cachedDelta;
						cameraPosition.add(viewDirection.cpy().nor().scl(zoomDelta * 5f * scaledSensitivity.zoomSpeed));
						positionChanged = clampCameraPosition(cameraPosition);
					}
				}
			}
		}
		// Each damping is a tenth of the new velocity, so decay takes about ten frames. Example:
		// panXVelocity 30 gives damping 3; below 10 the floor of 1 makes it faster.
		if (panXVelocity != 0) {
			panDampingDefault = Math.abs(panXVelocity) / 10.0f;
			if (panDampingDefault < 1f) {
				panDampingDefault = 1f;
			}
		}
		if (panYVelocity != 0) {
			panYDamping = Math.abs(panYVelocity) / 10.0f;
			if (panYDamping < 1f) {
				panYDamping = 1f;
			}
		}

		// Rotation damping uses the same tenth, with a floor of 0.2.
		if (yawVelocity != 0) {
			yawDamping = Math.abs(yawVelocity) / 10.0f;
			if (yawDamping < 0.2f) {
				yawDamping = 0.2f;
			}
		}

		if (pitchVelocity != 0) {
			pitchDamping = Math.abs(pitchVelocity) / 10.0f;
			if (pitchDamping < 0.2f) {
				pitchDamping = 0.2f;
			}
		}

		// Stored only after the deltas above have used the old positions.
		if (pointer == 0) {
			pointer0Position.set(screenX, screenY);
		} else if (pointer == 1) {
			pointer1Position.set(screenX, screenY);
		}
		if (resetEnabled) {
			// A drag more than touchSlop + 5 px from the recorded tap marks POI focus.
			if (lastTapPosition.dst(screenX, screenY) > TouchController.touchSlop + 5) {
				sceneManager.setPoiFocused(true);
			}
		}
	}

	private void panByPointer(final int screenX, final int screenY) {
		final Vector3 position = new Vector3();
		final Vector3 direction = new Vector3();
		final Vector3 up = new Vector3();
		readState(position, direction, up);
		// Scale is the length of the camera position vector over that of storedPosition. Example:
		// 20 over 10 doubles the pan.
		final float scale = position.len() / this.storedPosition.len();
		final float panX = (screenX - this.pointer0Position.x) * scale;
		final float panY = (screenY - this.pointer0Position.y) * scale;

		// A zero component keeps the earlier velocity, so an event with no movement does not
		// cancel inertia.
		if (panX != 0) {
			this.panXVelocity = panX;
			this.panXSign = this.panXVelocity < 0 ? -1 : 1;
		}
		if (panY != 0) {
			this.panYVelocity = panY;
			this.panYSign = this.panYVelocity < 0 ? -1 : 1;
		}
	}

	private void rotateByPointer(final int screenX, final int screenY) {
		// Screen width and height in millimetres: pixels / ppi × 25.4.
		final float normalisationWidth = Gdx.graphics.getWidth() / Gdx.graphics.getPpiX() * 25.4f;
		final float normalisationHeight = Gdx.graphics.getHeight() / Gdx.graphics.getPpiY() * 25.4f;
		// Stops here before the division by the frame rate below.
		if (Gdx.graphics.getFramesPerSecond() == 0) {
			return;
		}
		// Example: rotationSpeed 1, dx 10 px, width 100 mm, 60 fps: −360 × 10 / 100 / 60 = −0.6
		// degrees of yaw per frame.
		final float deltaYaw = -1 * scaledSensitivity.rotationSpeed * 360.f * (screenX - this.pointer0Position.x) / normalisationWidth
				/ Gdx.graphics.getFramesPerSecond();
		final float deltaPitch = 1 * scaledSensitivity.rotationSpeed * 360.f * (screenY - this.pointer0Position.y) / normalisationHeight
				/ Gdx.graphics.getFramesPerSecond();
		// On WebGL only non-zero deltas overwrite the velocities; update also zeroes them each
		// frame while pointer 0 is down there.
		if (Gdx.app.getType() == ApplicationType.WebGL) {
			if (deltaYaw != 0) {
				this.yawVelocity = deltaYaw;
				this.yawSign = this.yawVelocity < 0 ? -1 : 1;
			}
			if (deltaPitch != 0) {
				this.pitchVelocity = deltaPitch;
				this.pitchSign = this.pitchVelocity < 0 ? -1 : 1;
			}
		} else {
			this.yawVelocity = deltaYaw;
			this.yawSign = this.yawVelocity < 0 ? -1 : 1;
			this.pitchVelocity = deltaPitch;
			this.pitchSign = this.pitchVelocity < 0 ? -1 : 1;
		}
	}

	@Override
	public final void keyTyped(final int character) {
		if (autoRotateDelay == 0) {
			return;
		}
		// Applies in normal mode or in alternate ZOOM mode.
		if (!this.alternateMode || (this.alternateMode && this.motionMode == MotionMode.ZOOM)) {
			final Vector3 position = new Vector3();
			final Vector3 direction = new Vector3();
			final Vector3 up = new Vector3();
			readState(position, direction, up);
			final float moveSpeed = -0.6f;
			// The character code is the multiplier. Example: character 1 with zoomSpeed 1 moves
			// −0.6 × 250 = 150 units backward along the view direction.
			position.add(direction.cpy().nor().scl(moveSpeed * character * 250 * scaledSensitivity.zoomSpeed));
			this.positionChanged = clampCameraPosition(position);
		}
	}

	@Override
	public final void update() {
		// Clears stuck pointer flags when nothing touches the screen.
		if (!Gdx.app.getInput().isTouched()) {
			this.pointer0Down = false;
			this.pointer1Down = false;
		}
		final long time = TimeUtils.millis();
		if (this.lastFrameTime == 0) {
			this.lastFrameTime = time;
		}
		// Time in 16 ms units; 0 on the first frame.
		final float deltaTime = (time - this.lastFrameTime) / 16f;
		// References, not copies: every step below edits the camera directly.
		final Vector3 position = camera.position;
		final Vector3 direction = camera.direction;
		final Vector3 up = camera.up;
		final float keyControlMovementDampen = 100f;
		final Vector3 right = up.cpy().crs(direction.cpy()).nor();
		// Works on the offset from the centre so the rotations orbit it.
		position.sub(orbitCenter);
		if (this.moveRight) {
			// Keys turn 0.6 degrees per 16 ms.
			position.rotate(up.cpy(), deltaTime * 0.6f);
		}
		if (this.moveLeft) {

			position.rotate(up.cpy(), deltaTime * 0.6f * -1);
		}
		if (this.moveForward) {
			position.rotate(right.cpy(), deltaTime * 0.6f);
		}
		if (this.moveBackward) {
			position.rotate(right.cpy(), deltaTime * 0.6f * -1);
		}
		position.add(orbitCenter);
		if (zoomIn) {
			// Zoom keys move 0.6 × 100 = 60 units per 16 ms.
			position.add(direction.cpy().nor().scl(0.6f * deltaTime * keyControlMovementDampen));
		}
		if (zoomOut) {
			position.add(direction.cpy().nor().scl(deltaTime * -0.6f * keyControlMovementDampen));
		}

		position.sub(orbitCenter);
		// Yaw turns around world Y, which keeps the horizon level.
		position.rotate(Vector3.Y.cpy(), yawVelocity);
		// Pitch is skipped while the camera looks almost straight down (dot ≥ 0.99 with −Y),
		// unless pitchVelocity is negative.
		if (pitchVelocity < 0 || Vector3.Y.cpy().scl(-1).dot(direction) < 0.99f) {
			position.rotate(right.cpy(), pitchVelocity);
		}
		position.add(orbitCenter);
		if (pointer0Down && Gdx.app.getType() == ApplicationType.WebGL) {
			yawVelocity = 0;
			pitchVelocity = 0;
		} else {
			// Linear decay that stops at zero when the sign flips.
			yawVelocity -= yawSign * yawDamping;
			pitchVelocity -= pitchSign * pitchDamping;
			if (yawSign * yawVelocity < 0) {
				yawVelocity = 0;
			}
			if (pitchSign * pitchVelocity < 0) {
				pitchVelocity = 0;
			}
		}
		// Centre and camera shift by the same vector, so panning leaves the orientation unchanged.
		orbitCenter.add(up.cpy().nor().scl(panYVelocity));
		orbitCenter.add(right.cpy().nor().scl(panXVelocity));
		position.add(up.cpy().nor().scl(panYVelocity)).add(right.cpy().nor().scl(panXVelocity));

		// While the middle button is held, a pan lasts only one frame, with no inertia.
		if (this.tertiaryPressed) {
			panXVelocity = 0;
			panYVelocity = 0;
		} else {
			panXVelocity -= panXSign * panDampingDefault;
			panYVelocity -= panYSign * panYDamping;
			if (this.panXSign * this.panXVelocity < 0) {
				this.panXVelocity = 0;
			}
			if (this.panYSign * this.panYVelocity < 0) {
				this.panYVelocity = 0;
			}
		}
		// A position change that left the camera near previousPosition clears POI focus once no
		// pointer is down.
		if (this.resetEnabled) {
			if (this.positionChanged) {
				if (!isCameraMoved()) {
					if (!this.pointer0Down && !this.pointer1Down) {
						this.sceneManager.setPoiFocused(false);
					}
				}
			}
		}

		// Restarts the idle timer after such a change, or when it is not running.
		if (autoRotateDelay >= 0 && this.resetEnabled && !this.inputLocked) {
			if ((this.positionChanged && !this.isCameraMoved()) || !idleTimer.running) {
				idleTimer.start();
			}
		}

		// Automatic focus needs closed menus, idle behaviour on, reset enabled, input unlocked,
		// the idle time reached and at least one furniture.
		if (!this.sceneManager.isOpened() && !this.sceneManager.isExpanded() && autoRotateDelay >= 0 && resetEnabled && !this.inputLocked
				&& idleTimer.elapsedSeconds() >= autoRotateDelay && this.controller.scene.furnitures.size > 0) {
			// Fires as the idle time passes the delay (within 0.1 s) or, with delay zero, every 4
			// s of tweener time.
			if (Geometry.nearlyEqual(idleTimer.elapsedSeconds(), autoRotateDelay, 0.1f)
					|| (autoRotateDelay == 0 && tweener.elapsed / 4f >= 1.0f)) {
				tweener.elapsed = 0;
				focusPending = true;
			}
			if (focusPending) {
				tweener.dampPosition(position, direction);
			}
		} else if ((this.sceneManager.isOpened() || this.sceneManager.isExpanded()) && idleTimer.elapsedSeconds() >= 30
				&& Gdx.app.getType() != ApplicationType.WebGL) {
			// With a menu opened or expanded for 30 s (not on WebGL), the menu is closed and the
			// same focus starts.
			if (Geometry.nearlyEqual(idleTimer.elapsedSeconds(), 30.0f, 0.1f) || (autoRotateDelay == 0 && tweener.elapsed / 4f >= 1.0f)) {
				this.sceneManager.showOrHide(this.sceneManager.currentObject, this.sceneManager.isOpened(), true);
				tweener.elapsed = 0;
				focusPending = true;
			}
			if (focusPending) {
				tweener.dampPosition(position, direction);
			}
		}

		this.lastFrameTime = time;
		final CameraAnimator animator = this.tweener;
		final float frameDelta = Gdx.graphics.getDeltaTime();
		// Tweens advance by the real frame time, separately from the 16 ms units above.
		animator.tweenManager.update(frameDelta);
		animator.elapsed += frameDelta;

		// positionChanged stays false while focus is pending, so the animation does not count as
		// user movement.
		final boolean positionClamped = this.clampCameraPosition(position);
		this.positionChanged = positionClamped && !focusPending;
	}

	private boolean isCameraMoved() {
		// Counts as moved unless Geometry.nearlyEqual finds the distance from previousPosition to
		// be zero within 0.1.
		return !Geometry.nearlyEqual(previousPosition.dst(this.camera.position), 0.0f, 0.1f);
	}

	final void startFocus(final BasePoint node, final Furniture2 parent, final boolean bringOverlay) {
		// Delegates POI focus to the tweener.
		tweener.focusOnPoi(node, parent, bringOverlay);
	}

	final void setAnimationFlags(final boolean highlightPict, final boolean highLightProduct) {
		// Calls the tweener's moveToSavedState with the two flags.
		tweener.moveToSavedState(highlightPict, highLightProduct);
	}

	final void setAnimating(final boolean overlaysAndColors) {
		// Calls the tweener's restoreState with the flag.
		tweener.restoreState(overlaysAndColors);
	}

	/**
	 * Saves the current state
	 * 
	 * @param cameraState the state receiving the camera values
	 */
	public final void saveState(final CameraState cameraState) {
		// Copies values into the state's own vectors with set; the target comes from orbitCenter,
		// not the controller.
		Vector3 temp = this.camera.position;
		cameraState.position.set(temp);
		temp = this.camera.direction;
		cameraState.direction.set(temp);
		temp = this.camera.up;
		cameraState.up.set(temp);
		temp = this.orbitCenter;
		cameraState.target.set(temp);
	}

	@Override
	public void dispose() {
		// Releases the tweener if one exists.
		if (this.tweener != null) {
			tweener.dispose();
		}
	}

	public final void focusOnGroup(Furniture2 furniture, boolean isSelection) {
		// Delegates framing of a furniture to the tweener.
		tweener.frameNode(furniture, isSelection);
	}

	/**
	 * One-finger drags then rotate, pan or zoom as the mode says, instead of the multi-touch gestures.
	 */
	public final void setMotionMode(final MotionMode mode) {
		// Also switches on alternateMode.
		this.motionMode = mode;
		this.alternateMode = true;
	}

	public final void setAutoRotateDelay(float seconds) {
		// Also restarts the idle count.
		autoRotateDelay = seconds;
		idleTimer.reset();
	}

	public final void setInputLocked(boolean value) {
		// Unlocking sets positionChanged so the next update can restart the idle timer.
		this.inputLocked = value;
		this.positionChanged = !value;
	}

	public final CameraState computeCameraState(final CameraAnimator.CameraSettings settings) {
		// Saves the current pose, then places the camera from the settings at a distance fitted to
		// the scene, and returns the saved pose for restoreState.
		final CameraState back = new CameraState();
		saveState(back);
		final BoundingBox bounds = controller.scene.computeBoundingBox();
		// Stays 0 when the scene box is invalid.
		float boundingBoxSize = 0;
		if (bounds.isValid()) {
			final Vector3 dims = bounds.getDimensions(new Vector3());
			boundingBoxSize = dims.len();
		}
		final float fitDistance = controller.fitDistance(boundingBoxSize);
		final float distAdjustFactor = fitDistance * settings.distance;
		final Vector3 pitchAxis = Vector3.X.cpy();
		final Vector3 yawAxis = Vector3.Y.cpy();
		Vector3 newDirection = Vector3.Z.cpy();
		// Z is turned by settings.pitch around X, then by settings.zoom degrees around Y, and
		// scaled to the fitted distance.
		newDirection = newDirection.rotate(pitchAxis, settings.pitch);
		newDirection = newDirection.rotate(yawAxis, settings.zoom);
		newDirection.setLength(distAdjustFactor);
		final Vector3 cameraTarget = controller.target.cpy();
		cameraTarget.add(newDirection);
		// Written to the camera directly, without applyState, and without changing orbitCenter or
		// previousPosition.
		this.camera.position.set(cameraTarget);
		this.camera.direction.set(controller.target.cpy().sub(this.camera.position)).nor();
		this.camera.up.set(Vector3.Y);
		return back;
	}

	/**
	 * Returns the state of the camera to a saved state
	 * 
	 * @param backup the state to restore
	 */
	public final void restoreState(final CameraState backup) {
		if (backup != null) {
			// Assigns backup.target itself, not a copy, so later pans in update also move that
			// vector.
			this.orbitCenter = backup.target;
			this.applyState(backup.position, backup.direction, backup.up);
		}
	}

}
