/*
 * Routes touches and toolbar direction buttons to one of three handles (translate, elevate,
 * rotate) that manipulate the current selection. startManipulation chooses a mode from the
 * settings flag mask, activates the matching handle and shows the overlay and hint. After that,
 * the touch callbacks forward pointer 0 to the active handle, and a second finger switches to
 * rotation until every finger lifts. Direction buttons start the shared MoveRepeatTask, which
 * applies one step at once and, after a 0.5 s hold checked by HoldDetectTask through holdTimer,
 * repeats about every frame. The methods share enabled, locked, selected, mode and activeHandle,
 * and these must be kept consistent.
 */
package com.talrerel.osmose.visualization.gdxengine.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.input2.ItemSelection;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.manipulators.DragTranslator;
import com.talrerel.osmose.visualization.gdxengine.manipulators.ElevationHandler;
import com.talrerel.osmose.visualization.gdxengine.manipulators.RotationHandler;
import com.talrerel.osmose.visualization.gdxengine.manipulators.SelectionManipulator;
import com.talrerel.osmose.visualization.gdxengine.overlay.ElapsedTimer;
import com.talrerel.osmose.visualization.gdxengine.overlay.TouchController;
import com.talrerel.osmose.visualization.gdxengine.toolbar.ControlsListener;
import com.talrerel.osmose.visualization.gdxengine.toolbar.MoveButtonPanel;
import com.talrerel.osmose.visualization.gdxengine.toolbar.UpTogglePanel;

/** InputProcessor implementation that handles translation, elevation, and rotation. */
public final class TouchManipulator implements InputProcessor, Disposable, ControlsListener {
  /**
   * (-1,-1) means no press is recorded; touchUp's tap test requires non-negative coordinates, and
   * stopManipulation restores this value. pressPosition is where pointer 0 went down, and
   * currentPosition is its last accepted position.
   */
  private final Vector2 pressPosition = new Vector2(-1F, -1F);
  /**
   * Screen position of the second finger; it is replayed to the rotate handle as pointer 1.
   */
  private final Vector2 dragPosition = new Vector2(-1F, -1F);
  private final Vector2 currentPosition = new Vector2(-1F, -1F);
  private final CameraController sceneView;
  public DragTranslator translateHandle;
  public ElevationHandler elevateHandle;
  public RotationHandler rotateHandle;
  public UpTogglePanel overlayHandle;
  public MoveButtonPanel hint;
  public ItemSelection settings;
  public boolean enabled;
  /**
   * locked makes every touch callback return false; lock sets it, and unlock, enable and
   * activateHandle clear it. selected is true only between a successful activateHandle and the
   * matching deactivateHandle.
   */
  public boolean locked, hintEnabled, selected;
  protected final SceneManager workspace;
  /**
   * Shared by both timer tasks: MoveRepeatTask resets and starts it, and HoldDetectTask reads its
   * elapsed time.
   */
  private final ElapsedTimer holdTimer;
  private SelectionManipulator activeHandle;
  private Direction direction;
  private Mode mode;
  /**
   * Set by startManipulation to whether one-finger elevation is allowed; it gates most overlay and
   * hint show or hide calls.
   */
  private boolean overlayActive;

  /**
   * Starts enabled and unlocked. The handles, overlayHandle, hint and settings are public fields
   * that are assigned later, and they are dereferenced without null checks in several paths.
   */
  public TouchManipulator(
      final SceneManager selection,
      final CameraController view
  ) {
    sceneView = view;
    enabled = true;
    locked = false;
    workspace = selection;
    holdTimer = new ElapsedTimer();
  }

  public final void enable() {
    enabled = true;
    locked = false;
  }

  public final void disable() {
    // This must run while enabled is still true, because deactivateHandle only deactivates when
    // enabled and selected both hold.
    deactivateHandle();

    if (overlayActive) {
      overlayHandle.hide(true);
      if (hintEnabled) {
        hint.hide(true);
      }
    }
    enabled = false;
  }

  /**
   * When disabled, the call is ignored, so mode and activeHandle keep their old values. MOVE and
   * MOVE_SIDE share the translate handle, and NONE leaves no handle.
   */
  private void setMode(final Mode manipulationMode) {
    if (!enabled) {
      return;
    }

    mode = manipulationMode;

    switch (manipulationMode) {
      case ROTATE:
        activeHandle = rotateHandle;
        break;
      case MOVE_SIDE:
      case MOVE:
        activeHandle = translateHandle;
        break;
      case UP:
        activeHandle = elevateHandle;
        break;
      case NONE:
      default:
        activeHandle = null;
        break;
    }
  }

  private void activateHandle() {
    // The selected guard prevents a second activate on a handle that is already active.
    if (!enabled || selected) {
      return;
    }

    for (final Furniture2 piece: workspace.furnitures) {
      piece.updateBounding(false, true);
    }

    // selected becomes true only when a handle exists, so mode NONE never produces a selection.
    if (activeHandle != null) {
      activeHandle.activate();
      this.selected = true;
      this.locked = false;
    }
  }

  /**
   * Bounds are refreshed even when nothing is active. Clearing selected here is what lets
   * startMove and startUp activate a new handle afterwards.
   */
  private void deactivateHandle() {
    for (final Furniture2 piece: workspace.furnitures) {
      piece.updateBounding(false, true);
    }

    if (activeHandle != null) {
      if (enabled && selected) {
        activeHandle.deactivate();
        this.selected = false;
      }
    }
  }

  @Override
  public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
    if (!enabled
        || locked) {
      return false;
    }

    // Pointer 0 records the press and forwards it, but returns false so other processors also see
    // the first finger.
    if (pointer == 0) {
      if (selected) {
        currentPosition.set(screenX, screenY);
        pressPosition.set(screenX, screenY);
        if (activeHandle != null) {
          activeHandle.onTouchDown(screenX, screenY, pointer);
        }
      }
      return false;
    }

    // An empty settings object falls back to 7, which sets all three bits: 1 is move, 2 is up and
    // 4 is two-finger rotate. Rotation is refused for the floor_and_wall orientation; for example,
    // mask 3 leaves rotate off.
    final int mask = settings.isNotEmpty() ? settings.flagMask : 7;
    final boolean twoFingerRotateAvailable =
        (mask & 4) == 4
            && settings.orientation != Model3D.Orientation.floor_and_wall;

    if (twoFingerRotateAvailable) {
      if (pointer == 1) {
        // A second finger during move or up hides the overlay, drops the current handle and
        // switches to rotation.
        if (selected && activeHandle != rotateHandle) {
          dragPosition.set(screenX, screenY);
          if (overlayActive) {
            if (overlayHandle.isVisible()) {
              overlayHandle.hide(true);
            }
            if (hintEnabled) {
              if (hint.isVisible()) {
                hint.hide(true);
              }
            }
          }
          if (activeHandle != null) {
            activeHandle.deactivate();
          }
          setMode(Mode.ROTATE);
          // activate is called directly because selected is still true, and activateHandle would
          // return early.
          activeHandle.activate();
          activeHandle.updateIndicator(workspace.sceneBox);

          // Both fingers are replayed so that the rotate handle receives a full two-point start:
          // the last pointer-0 position as pointer 0, then the new finger as pointer 1.
          activeHandle.onTouchDown(
              (int) currentPosition.x,
              (int) currentPosition.y,
              0);
          activeHandle.onTouchDown(
              (int) dragPosition.x,
              (int) dragPosition.y,
              1);
        } else if (selected && activeHandle == rotateHandle) {
          dragPosition.set(screenX, screenY);
          activeHandle.onTouchDown(
              (int) dragPosition.x,
              (int) dragPosition.y,
              1);
        }
      }
    }
    // Returning selected consumes extra-finger events while an item is being manipulated.
    return selected;
  }

  @Override
  public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
    if (!enabled || locked) {
      return false;
    }

    if (pointer == 0) {
      if (activeHandle != rotateHandle) {
        // A release close to the press position counts as a tap.
        if (selected
            && pressPosition.x >= 0
            && pressPosition.y >= 0
            && Vector2.dst(pressPosition.x, pressPosition.y,
                          screenX, screenY) <= TouchController.touchSlop) {
          return false;
        }

        if (selected) {
          // The overlay is placed at the projected position of the first registry item. Its y
          // becomes height minus y to switch screen origin; for example, a height of 1080 and a
          // projected y of 300 give 780.
          if (workspace.registry.items.size > 0) {
            final Vector3 position =
                workspace.registry.items.first().getPosition().cpy();
            final Vector32 screenPoint =
                sceneView.perspectiveCamera.project(new Vector32(position.x, position.y, position.z));

            if (overlayActive) {
              overlayHandle.showAt(
                  (int) screenPoint.x,
                  (int) (Gdx.graphics.getHeight() - screenPoint.y));
              if (hintEnabled) {
                hint.showAt(
                    (int) screenPoint.x,
                    (int) (Gdx.graphics.getHeight() - screenPoint.y));
              }
            }
          }
        }

        if (activeHandle != null) {
          activeHandle.onTouchUp();
        }
      }
    }

    if (selected) {
      // Once no finger is down after a rotation, the rotation ends and the mode returns to up if
      // the overlay toggle is set, otherwise to move. startUp and startMove swap the handle and
      // re-select it.
      if (!Gdx.input.isTouched()) {
        if (activeHandle == rotateHandle) {
          activeHandle.onTouchUp();

          if (overlayActive) {
            if (overlayHandle.upToggled) {
              startUp();
            } else {
              startMove();
            }
          } else {
            startMove();
          }

          // selected is checked again because the preceding start call sets it only when the new
          // handle exists.
          if (selected) {
            if (workspace.registry.items.size > 0) {
              final Vector3 position =
                  workspace.registry.items.first().getPosition().cpy();
              final Vector32 screenPoint =
                  sceneView.perspectiveCamera.project(new Vector32(position.x, position.y, position.z));
              if (overlayActive) {
                overlayHandle.showAt(
                    (int) screenPoint.x,
                    (int) (Gdx.graphics.getHeight() - screenPoint.y));

                if (hintEnabled) {
                  hint.showAt(
                      (int) screenPoint.x,
                      (int) (Gdx.graphics.getHeight() - screenPoint.y));
                }
              }
            }
          }
        }
      }
    }

    // This runs after the block above, so when pointer 1 is the last finger lifted, the mode has
    // already left rotation and this is skipped. Lifting pointer 0 during a rotation is not
    // forwarded.
    if (activeHandle != null) {
      if (activeHandle == rotateHandle) {
        if (pointer == 1) {
          activeHandle.onTouchUp();
        }
      }
    }

    return selected;
  }

  @Override
  public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
    if (!enabled || locked) {
      return false;
    }

    if (pointer == 0) {
      if (selected) {
        // The first finger is ignored until it leaves the touchSlop radius around the press. After
        // that, the overlay hides and the drag is forwarded.
        if (pressPosition.dst(screenX, screenY) > TouchController.touchSlop) {
          currentPosition.set(screenX, screenY);
          if (overlayActive) {
            if (overlayHandle.isVisible()) {
              overlayHandle.hide(true);
            }

            if (hintEnabled) {
              if (hint.isVisible()) {
                hint.hide(true);
              }
            }
          }

          if (activeHandle != null) {
            activeHandle.onTouchDragged(screenX, screenY, pointer);
          }
        }
      }
      return false;
    }

    // Second-finger drags matter only while rotating.
    if (pointer == 1
        && selected) {
      if (activeHandle == rotateHandle) {
        activeHandle.onTouchDragged(screenX, screenY, pointer);
      }
    }

    return selected;
  }

  @Override
  public boolean mouseMoved(final int screenX, final int screenY) {
    return false;
  }

  @Override
  public boolean scrolled(final float amountX, final float amountY) {
    return false;
  }

  public final void stopManipulation() {
    deactivateHandle();

    if (overlayActive) {
      overlayHandle.hide(true);

      if (hintEnabled) {
        hint.hide(true);
      }
    }

    // Resetting the press position makes the tap test in touchUp fail until a new press is
    // recorded. Snapping is switched off with the manipulation.
    pressPosition.set(-1F, -1F);
    workspace.snapHelper.setEnabled(false);
  }

  /**
   * initX and initY are the screen point where the overlay appears and where the handle receives
   * its first pointer-0 touch.
   */
  public final void startManipulation(final int initX, final int initY) {
    final int mask = settings.isNotEmpty() ? settings.flagMask : 7;
    final boolean oneFingerMoveAvailable =
        (mask & 1) == 1;

    final boolean oneFingerUpAvailable =
        (mask & 2) == 2
            && settings.orientation != Model3D.Orientation.floor_and_wall;

    overlayActive = oneFingerUpAvailable;

    if (overlayActive) {
      final UpTogglePanel overlay = overlayHandle;

      if (overlayActive) {
        overlay.reset();
        overlay.layoutButtons();
      } else {
        overlay.hide(true);
      }

      if (hintEnabled) {
        hint.rotateActive = !overlayActive;
        hint.upActive = overlayActive;
      }
    } else {
      // With elevation unavailable, the overlay and hint are hidden directly, even when
      // hintEnabled is false.
      overlayHandle.hide(true);
      hint.hide(true);
    }

    final Mode nextMode;

    // Example: mask 2 with the up toggle off returns early, leaving no handle activated and
    // snapping unchanged. Mask 5 with floor_and_wall has no overlay and picks MOVE_SIDE.
    if (overlayActive
        && overlayHandle.upToggled) {
      nextMode = Mode.UP;
    } else {
      if (!oneFingerMoveAvailable) {
        return;
      }
      nextMode =
          settings.orientation == Model3D.Orientation.floor_and_wall
              ? Mode.MOVE_SIDE
              : Mode.MOVE;
    }

    if (overlayActive && hintEnabled) {
      hint.setMode(nextMode);
    }
    setMode(nextMode);

    // updateHandles runs before activateHandle, so it sees selected as it was before this start;
    // after stopManipulation that is false for every handle.
    workspace.updateSceneBounds();
    updateHandles();
    activateHandle();

    if (overlayActive) {
      overlayHandle.showAt(initX, initY);
      if (hintEnabled) {
        hint.showAt(initX, initY);
      }
    }

    workspace.snapHelper.setEnabled(true);
    // The opening point is fed as pointer 0 so that the drag starts from it.
    activeHandle.onTouchDown(initX, initY, 0);
  }

  /**
   * Re-checks the current mode against the settings, falls back to a move mode when up or rotate
   * is no longer allowed, and then repositions the overlay and syncs the hint. refreshHandle calls
   * it with the current pointer position.
   */
  public final void updateManipulation(final int initX, final int initY) {
    final int mask = settings.isNotEmpty() ? settings.flagMask : 7;

    final boolean oneFingerUpAvailable =
        (mask & 2) == 2
            && settings.orientation != Model3D.Orientation.floor_and_wall;

    final boolean twoFingerRotateAvailable =
        (mask & 4) == 4
            && settings.orientation != Model3D.Orientation.floor_and_wall;

    if (mode != null) {
      // Fall back to moving when the current mode is no longer allowed.
      switch (mode) {
        case ROTATE:
          if (!twoFingerRotateAvailable) {
            setMode(
                settings.orientation == Model3D.Orientation.floor_and_wall
                    ? Mode.MOVE_SIDE
                    : Mode.MOVE
            );
          }
          break;
        case UP:
          if (!oneFingerUpAvailable) {
            setMode(
                settings.orientation == Model3D.Orientation.floor_and_wall
                    ? Mode.MOVE_SIDE
                    : Mode.MOVE
            );
          }
          break;
        case MOVE_SIDE:
        case MOVE:
        case NONE:
        default:
          break;
      }

      if (overlayActive) {
        overlayHandle.showAt(initX, initY);
        if (hintEnabled) {
          hint.setMode(mode);
          if (!hint.isVisible()) {
            hint.showAt(initX, initY);
          }
        }
      }
    }
  }

  /**
   * Each handle gets true only if it owns the current mode and a selection is active. For example,
   * mode UP with selected set gives elevate true, and rotate and translate false.
   */
  public final void updateHandles() {
    if (rotateHandle != null) {
      rotateHandle.resetRotation(
          (mode == Mode.ROTATE) && selected);
    }

    if (translateHandle != null) {
      translateHandle.resetSelection(
          ((mode == Mode.MOVE) || (mode == Mode.MOVE_SIDE)) && selected);
    }

    if (elevateHandle != null) {
      elevateHandle.resetSelection(
          (mode == Mode.UP) && selected);
    }
  }

  @Override
  public void startMove() {
    // The order matters: deactivate clears selected so activateHandle can run at the end.
    // refreshHandle in between therefore sees selected false and only updates the scene bounds.
    deactivateHandle();
    setMode(Mode.MOVE);
    refreshHandle();

    if (hintEnabled) {
      hint.setMode(Mode.MOVE);
      if (!hint.isVisible()) {
        hint.showAt(Gdx.input.getX(), Gdx.input.getY());
      }
    }
    activateHandle();
  }

  @Override
  public void startUp() {
    deactivateHandle();
    setMode(Mode.UP);
    refreshHandle();

    if (hintEnabled) {
      hint.setMode(Mode.UP);
      if (!hint.isVisible()) {
        hint.showAt(Gdx.input.getX(), Gdx.input.getY());
      }
    }
    activateHandle();
  }

  @Override
  public boolean forwardPressed(final int pointer) {
    // Records the direction and starts the shared repeat task with the current mode. The pointer
    // value is passed to isButtonPressed as a button index, and the result says whether it is
    // held.
    direction = Direction.FORWARD;
    moveTask.start(direction, mode, pointer);
    return Gdx.input.isButtonPressed(pointer);
  }

  @Override
  public boolean backwardPressed(final int pointer) {
    direction = Direction.BACKWARD;
    moveTask.start(direction, mode, pointer);
    return Gdx.input.isButtonPressed(pointer);
  }

  @Override
  public boolean leftPressed(final int pointer) {
    direction = Direction.LEFT;
    moveTask.start(direction, mode, pointer);
    return Gdx.input.isButtonPressed(pointer);
  }

  @Override
  public boolean rightPressed(final int pointer) {
    direction = Direction.RIGHT;
    moveTask.start(direction, mode, pointer);
    return Gdx.input.isButtonPressed(pointer);
  }

  @Override
  public void dispose() {
    if (translateHandle != null) {
      translateHandle.dispose();
      translateHandle.remove();
    }

    if (elevateHandle != null) {
      elevateHandle.dispose();
      elevateHandle.remove();
    }

    if (rotateHandle != null) {
      rotateHandle.dispose();
      rotateHandle.remove();
    }

    // After nulling, setMode can select a null handle, and the null checks elsewhere skip it.
    translateHandle = null;
    elevateHandle = null;
    rotateHandle = null;
  }

  @Override
  public boolean keyDown(final int keycode) {
    return false;
  }

  @Override
  public boolean keyUp(final int keycode) {
    return false;
  }

  @Override
  public boolean keyTyped(final char character) {
    return false;
  }

  /**
   * Acts only with an active handle, which it deactivates without clearing selected so that unlock
   * can reactivate it. animate is passed to the hide calls.
   */
  public final void lock(final boolean animate) {
    if (!enabled) {
      return;
    }

    if (activeHandle != null) {
      activeHandle.deactivate();

      if (overlayActive) {
        overlayHandle.hide(animate);
        if (hintEnabled) {
          hint.hide(animate);
        }
      }

      this.locked = true;
    }
  }

  public final void unlock() {
    if (!enabled) {
      return;
    }

    if (activeHandle != null) {
      activeHandle.activate();
      if (overlayActive) {
        // The overlay and hint return to the positions they recorded at their last showAt.
        overlayHandle.showAt(
            overlayHandle.touchX,
            overlayHandle.touchY);

        if (hintEnabled) {
          hint.showAt(
              hint.touchX,
              hint.touchY);
        }
      }

      this.locked = false;
    }
  }

  /**
   * Scene bounds are always recomputed, but the indicator and the overlay position are updated
   * only while selected and unlocked.
   */
  public final void refreshHandle() {
    workspace.updateSceneBounds();

    if (activeHandle != null
        && selected
        && !locked) {
      if (overlayActive) {
        updateManipulation(Gdx.input.getX(), Gdx.input.getY());
      }

      activeHandle.updateIndicator(workspace.sceneBox);
    }
  }

  /**
   * Single shared instance, so a new button press reconfigures the task that may already be
   * running.
   */
  private final MoveRepeatTask moveTask = new MoveRepeatTask();

  public enum Mode {
    MOVE,
    ROTATE,
    UP,
    MOVE_SIDE,
    NONE
  }

  public enum Direction {
    FORWARD,
    BACKWARD,
    LEFT,
    RIGHT
  }

  /**
   * The first run applies one step with pressed true. If the button is still held, it schedules
   * HoldDetectTask after 0.5 s. Later runs, with pressed false, reschedule themselves after
   * min(frame delta, 1/30 s): a delta of 0.05 gives about 0.033, and 0.016 stays 0.016. Releasing
   * the button stops further scheduling.
   */
  final class MoveRepeatTask extends Timer.Task {
    private boolean pressed;
    private Direction direction;
    private Mode mode;
    private int button;
    private HoldDetectTask holdTask;

    private MoveRepeatTask() {}

    public void start(final Direction moveDirection, final Mode moveMode, final int pressedButton) {
      // Resetting the timer makes each new press measure its hold from zero.
      holdTimer.reset();
      direction = moveDirection;
      mode = moveMode;
      button = pressedButton;
      pressed = true;
      // post runs the task at the next timer update without delay. The isScheduled check avoids
      // queueing the same task twice.
      if (!isScheduled()) {
        Timer.post(this);
      }
    }

    @Override
    public void run() {
      // LEFT and RIGHT do nothing in rotate and up modes. Translation moves 5 units per run, with
      // FORWARD as negative y.
      switch (mode) {
        case ROTATE:
          switch (direction) {
            case LEFT:
              break;
            case RIGHT:
              break;
            case FORWARD:
              rotateHandle.rotateClockwise();
              break;
            case BACKWARD:
              rotateHandle.rotateCounterClockwise();
              break;
          }
          break;
        case UP:
          switch (direction) {
            case LEFT:
              break;
            case RIGHT:
              break;
            case FORWARD:
              elevateHandle.raiseSelection(pressed);
              break;
            case BACKWARD:
              elevateHandle.lowerSelection(pressed);
              break;
          }
          break;
        case MOVE_SIDE:
        case MOVE:
          switch (direction) {
            case LEFT:
              translateHandle.applyOffset(new Vector2(-5F, 0F), pressed);
              break;
            case RIGHT:
              translateHandle.applyOffset(new Vector2(5F, 0F), pressed);
              break;
            case FORWARD:
              translateHandle.applyOffset(new Vector2(0F, -5F), pressed);
              break;
            case BACKWARD:
              translateHandle.applyOffset(new Vector2(0F, 5F), pressed);
              break;
          }
          break;
        case NONE:
          break;
      }

      if (Gdx.input.isButtonPressed(button)) {
        if (pressed) {
          // First step done: wait for a long press before repeating.
          pressed = false;
          holdTask = new HoldDetectTask();
          holdTask.button = button;
          holdTimer.start();
          if (!holdTask.isScheduled()) {
            Timer.schedule(holdTask, 0.5F);
          }
        } else {
          Timer.schedule(this, Math.min(Gdx.graphics.getDeltaTime(), 1F / 30F));
        }
      }
    }
  }

  /**
   * Runs once after the 0.5 s delay. If the same button is still held and holdTimer has passed 0.5
   * s, it starts the repeat loop of moveTask.
   */
  final class HoldDetectTask extends Timer.Task {
    int button;

    private HoldDetectTask() {}

    @Override
    public void run() {
      if (Gdx.input.isButtonPressed(button)) {
        final MoveRepeatTask repeat = moveTask;
        if (holdTimer.elapsedSeconds() > 0.5F) {
          if (!repeat.isScheduled()) {
            Timer.schedule(repeat, Math.min(Gdx.graphics.getDeltaTime(), 1F / 30F));
          }
        }
      }
    }
  }
}
