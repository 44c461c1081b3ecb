/*
 * Turns raw pointer events into gestures for a GestureListener: press, tap, long press, drag
 * start/middle/end, one-pointer pan, two-pointer pinch reported as rotate, release and cancel.
 * touchDown registers up to three pointers in the shared TouchState. touchDragged classifies
 * movement against density-scaled slop distances, and touchUp ends the gesture and clears that
 * pointer. A timer task reports a long press 0.8 s after the first pointer lands, unless a second
 * pointer, a drag or a lift cancels it first. Positions sent to the listener have y flipped
 * upward, except the rotate center.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Touch gesture handler detecting taps, long presses, drags, pans and two-pointer gestures.
 */
public final class TouchGestureHandler extends InputAdapter implements Disposable {

  /**
   * Singular task that we only use if only one pointer is currently down.
   */
  private final LongPressTask longPressTask = new LongPressTask();
  /**
   * Listener notified of the gestures, may be null.
   */
  private final GestureListener listener;
  private final int dragSlop;
  private final int panSlop;
  private final int rotateSlop;
  private final TouchState touchState = new TouchState();

  public TouchGestureHandler(final GestureListener listener) {
    this.listener = listener;
    // Slops are pixels scaled by density: on a density-2 screen a drag needs more than 16, and a
    // pan or pinch change more than 40.
    dragSlop = (int) (8.0F * Gdx.graphics.getDensity());
    panSlop = (int) (20.0F * Gdx.graphics.getDensity());
    rotateSlop = (int) (20.0F * Gdx.graphics.getDensity());
  }

  @Override
  public final boolean touchDown(final int x, final int y, final int pointer, final int button) {
    boolean handled = false;
    // New pointers are refused while a drag runs, once three are down, or when the id is already
    // down.
    if (
      !touchState.dragStarted
      && touchState.pointerIds.size() < 3
      && !touchState.pointerIds.contains(pointer)
    ) {
      touchState.pointerIds.add(pointer);
      touchState.startPositions.put(pointer, new Vector2(x, y));
      touchState.currentPositions.put(pointer, new Vector2(x, y));
      // A tap stays possible only for the first pointer; any later pointer clears it, which
      // cancels the long-press timer below.
      touchState.tapPending = false;
      switch (touchState.pointerIds.size()) {
        case 1:
          touchState.tapPending = true;
          longPressTask.pointer = pointer;
          if (!longPressTask.isScheduled()) {
            // The task is shared, so it is scheduled only if not already waiting.
            Timer.schedule(longPressTask, 0.8F);
          }
          touchState.lastPosition = new Vector2(x, y);
          break;
        case 2:
          // The distance between the two pointers at this moment becomes the pinch baseline.
          touchState.lastAngle = pinchDistance();
          break;
      }
      if (!touchState.tapPending) {
        longPressTask.cancel();
      }
      if (listener != null) {
        // press fires for each accepted pointer, not just the first.
        listener.press(x, invertY(y));
      }
      handled = true;
    }
    // Refused events fall through to InputAdapter, which reports them unhandled.
    return handled || super.touchDown(x, y, pointer, button);
  }

  @Override
  public final boolean touchUp(final int x, final int y, final int pointer, final int button) {
    boolean handled = false;
    // Only pointers accepted by touchDown are handled. A tap is reported if the press never became
    // a drag or a long press.
    if (touchState.pointerIds.contains(pointer)) {
      if (touchState.tapPending) {
        longPressTask.cancel();
        if (listener != null) {
          listener.tap(x, invertY(y));
        }
        handled = true;
      }
      if (touchState.dragStarted) {
        touchState.dragStarted = false;
        final Vector2 start = touchState.startPositions.get(pointer);
        if (listener != null) {
          // The drag end carries the lifted pointer's start position, with both y values flipped.
          listener.dragPhase(DragPhase.END, x, invertY(y), (int) start.x, invertY((int) start.y));
        }
        handled = true;
      }
      if (touchState.panStarted) {
        touchState.panStarted = false;
        handled = true;
      }
      if (touchState.rotationStarted) {
        touchState.rotationStarted = false;
        handled = true;
      }
      // The cast selects List.remove(Object); without it the pointer id would be taken as an
      // index.
      touchState.pointerIds.remove((Integer) pointer);
      touchState.startPositions.remove(pointer);
      touchState.currentPositions.remove(pointer);
      // With fewer than two pointers left, the pan and pinch baselines are dropped. A null
      // lastPosition makes Vector2Utils report zero distance.
      if (touchState.pointerIds.size() < 2) {
        touchState.lastPosition = null;
        touchState.lastAngle = 0;
      }
      // multiTouch is cleared, and release sent, only once the last pointer is up.
      if (listener != null && touchState.pointerIds.isEmpty()) {
        touchState.multiTouch = false;
        listener.release();
      }
    }
    return handled || super.touchUp(x, y, pointer, button);
  }

  @Override
  public final boolean touchDragged(final int x, final int y, final int pointer) {
    boolean handled = false;
    if (touchState.pointerIds.contains(pointer)) {
      final Vector2 current = touchState.currentPositions.get(pointer);
      // The stored vector is updated in place, so pinchDistance sees the new position.
      current.set(x, y);

      final Vector2 start = touchState.startPositions.get(pointer);
      switch (touchState.pointerIds.size()) {
        case 1:
          // One pointer drags or, when the listener does not consume the drag, pans.
          // Multi-touch turns off this mode until all pointers are up.
          if (!touchState.multiTouch) {
            boolean pan = true;
            // Until a pan starts, movement is offered as a drag first; a listener returning true
            // consumes it and blocks panning for that move.
            if (!touchState.panStarted) {
              if (touchState.dragStarted) {
                handled = true;
                if (listener != null) {
                  pan = !listener.dragPhase(
                    DragPhase.MIDDLE, x, invertY(y), (int) start.x, invertY((int) start.y)
                  );
                }
              } else {
                // Only try to detect drag if we know we're not multi-touching.
                if (Vector2Utils.distance(start, new Vector2(x, y)) > dragSlop) {
                  touchState.dragStarted = true;
                  handled = true;
                  if (listener != null) {
                    pan = !listener.dragPhase(
                      DragPhase.START, x, invertY(y), (int) start.x, invertY((int) start.y)
                    );
                  }
                }
              }
            }
            if (pan) {
              final Vector2 point = new Vector2(x, y);
              if (!touchState.panStarted) {
                // Pan is measured from lastPosition, set in touchDown, against the larger panSlop.
                // Deltas are last minus current, with y negated, so a finger moving from (100,100)
                // to (125,130) reports pan(-25, 30).
                if (Vector2Utils.distance(touchState.lastPosition, point) > panSlop) {
                  touchState.panStarted = true;
                  if (listener != null) {
                    listener.pan(
                      (int) Vector2Utils.deltaX(touchState.lastPosition, point),
                      (int) -Vector2Utils.deltaY(touchState.lastPosition, point)
                    );
                  }
                  touchState.lastPosition = point;
                  handled = true;
                }
              } else {
                if (listener != null) {
                  listener.pan(
                    (int) Vector2Utils.deltaX(touchState.lastPosition, point),
                    (int) -Vector2Utils.deltaY(touchState.lastPosition, point)
                  );
                }
                // Once a pan has started, each move reports the step since the previous one.
                touchState.lastPosition = point;
                handled = true;
              }
            }
          }
          break;
        case 2:
          // Setting multiTouch keeps single-pointer drag and pan off until every pointer is
          // lifted.
          touchState.multiTouch = true;
          final double angle = pinchDistance();
          Vector2 center = null;
          if (touchState.pointerIds.size() == 2) {
            final Vector2 a = touchState.currentPositions.get(touchState.pointerIds.get(0));
            final Vector2 b = touchState.currentPositions.get(touchState.pointerIds.get(1));
            // The center is the midpoint of the two current positions, in screen coordinates.
            final float centerX = (a.x + b.x) / 2;
            final float centerY = (a.y + b.y) / 2;
            center = new Vector2(centerX, centerY);
          }
          if (touchState.rotationStarted) {
            if (listener != null) {
              listener.rotate(
                (int) center.x, (int) center.y, (int) (touchState.lastAngle - angle)
              );
            }
            touchState.lastAngle = angle;
            handled = true;
          } else if (Math.abs(touchState.lastAngle - angle) > rotateSlop) {
            touchState.rotationStarted = true;
            if (listener != null) {
              listener.rotate((int) center.x, (int) center.y, (int) (touchState.lastAngle - angle));
            }
            touchState.lastAngle = angle;
            handled = true;
          }
          break;
        default:
          // A third pointer only marks multi-touch; no gesture is reported for it.
          touchState.multiTouch = true;
          break;
      }
      // A started drag rules out both a tap and a long press.
      if (touchState.tapPending && touchState.dragStarted) {
        touchState.tapPending = false;
        longPressTask.cancel();
      }
    }
    return handled || super.touchDragged(x, y, pointer);
  }

  /**
   * Returns the distance between the two pointers, or 0 unless exactly two are down.
   */
  private double pinchDistance() {
    double distance = 0;
    if (touchState.pointerIds.size() == 2) {
      distance = Vector2Utils.distance(
        touchState.currentPositions.get(touchState.pointerIds.get(0)),
        touchState.currentPositions.get(touchState.pointerIds.get(1))
      );
    }
    return distance;
  }

  /**
   * Converts a screen y (top-down) into a y-up coordinate.
   */
  private static int invertY(final int y) {
    // Example: on an 800-pixel-high screen, y 100 becomes 700.
    return Gdx.graphics.getHeight() - y;
  }

  /**
   * Reset this gesture handler.
   */
  public final void reset() {
    // cancel is sent only if some pointer was down when reset was called.
    final boolean postCancel = !touchState.pointerIds.isEmpty();
    touchState.pointerIds.clear();
    touchState.startPositions.clear();
    touchState.currentPositions.clear();
    touchState.dragStarted = false;
    touchState.multiTouch = false;
    touchState.panStarted = false;
    touchState.lastPosition = null;
    touchState.rotationStarted = false;
    touchState.lastAngle = 0;
    touchState.tapPending = false;
    if (postCancel && listener != null) {
      listener.cancel();
    }
  }

  /**
   * Clears the same state as reset but sends no cancel.
   */
  @Override
  public final void dispose() {
    touchState.pointerIds.clear();
    touchState.startPositions.clear();
    touchState.currentPositions.clear();
    touchState.dragStarted = false;
    touchState.multiTouch = false;
    touchState.panStarted = false;
    touchState.lastPosition = null;
    touchState.rotationStarted = false;
    touchState.lastAngle = 0;
    touchState.tapPending = false;
  }

  /**
   * Represents temporary mutable state used by this handler during user interaction.
   */
  static final class TouchState {
    /**
     * Which PointerIds are currently active.
     */
    private final List<Integer> pointerIds = new ArrayList<>();
    /**
     * Initial pointer positions.
     */
    private final Map<Integer, Vector2> startPositions = new HashMap<>(2);
    /**
     * Current pointer positions.
     */
    private final Map<Integer, Vector2> currentPositions = new HashMap<>(2);
    /**
     * Temporary indicator for user intent to drag.
     */
    private boolean dragStarted;
    /**
     * Whether more than one pointer was involved. Single-pointer gestures
     * stay off until all pointers are up.
     */
    private boolean multiTouch;
    /**
     * Temporary indicator for user intent to pan.
     */
    private boolean panStarted;
    /**
     * Last pan position.
     */
    private Vector2 lastPosition;
    /**
     * Temporary indicator for user intent to rotate.
     */
    private boolean rotationStarted;
    /**
     * Last distance between the two pointers.
     */
    private double lastAngle;
    /**
     * Temporary indicator indicating whether we're pending a tap.
     */
    private boolean tapPending;

    private TouchState() {}
  }

  /**
   * Reports a long press unless cancelled before it runs.
   */
  final class LongPressTask extends Timer.Task {
    /**
     * Pointer the long press belongs to.
     */
    private int pointer;

    private LongPressTask() {}

    @Override
    public final void run() {
      // Clearing tapPending stops the later touchUp from also reporting a tap.
      touchState.tapPending = false;
      final Vector2 vector = touchState.startPositions.get(pointer);
      // The start position is null if that pointer has already lifted; then no long press is
      // reported.
      if (listener != null && vector != null) {
        listener.longPress((int) vector.x, invertY((int) vector.y));
      }
    }
  }

  /**
   * Listener interface for {@link TouchGestureHandler}.
   */
  public interface GestureListener {
    void press(int x, int y);

    /**
     * Returns true when the drag is consumed, which suppresses panning.
     */
    boolean dragPhase(DragPhase dragPhase, int x, int y, int startX, int startY);

    /**
     * Called once the last pointer lifts.
     */
    void release();

    void pan(int deltaX, int deltaY);

    void cancel();

    /**
     * centerX and centerY are screen coordinates; delta is the change in pointer distance, old
     * minus new.
     */
    void rotate(int centerX, int centerY, int delta);

    void longPress(int x, int y);

    void tap(int x, int y);
  }

  /**
   * Indicates the drag state.
   */
  public enum DragPhase {
    /**
     * START when movement passes dragSlop, MIDDLE on each later move, END when the pointer lifts.
     */
    START, MIDDLE, END;
  }

}
