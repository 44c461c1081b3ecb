/*
 * Interactive wall tracing driven by a SupportHandle. Taps picked by the handle go to
 * onPointPicked, and the handle's listener2 sends hover positions to updatePreview. State runs
 * FLOOR_CORNERS → UP_CEILING → FINISHED. Floor taps add corners until a tap near the first corner
 * closes the outline and locks the handle to a vertical axis. The next tap sets the height, adds
 * vertical and top edges and disables the handle. show and hide keep the handle's enabled flag in
 * step with visibility.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;

public final class WallDrawingObj extends ComposedObj {
  /**
   * Never updated in place; each redraw removes the old child and adds a newly created
   * LineStripObj.
   */
  private LineStripObj floorLine, ceilingLine;
  /**
   * Floor corners in tap order. After closing, the first corner is appended again at the end, and
   * the height tap then appends edge points and the tap point.
   */
  private Array<Vector3> points;
  public SupportHandle drawer;

  private DrawState state = DrawState.FLOOR_CORNERS;

  enum DrawState {
    FLOOR_CORNERS,
    UP_CEILING,
    FINISHED
  }

  public WallDrawingObj(final PerspectiveCamera camera) {
    this.drawer = new SupportHandle(camera);
    this.floorLine = new LineStripObj(LineStripObj.DEFAULT_STYLE);
    this.ceilingLine = new LineStripObj(LineStripObj.DEFAULT_STYLE);
    this.points = new Array<>();
    final WallDrawingObj owner = this;
    // start listening to the drawer
    drawer.setUserHitListener(owner::onPointPicked, false);
    drawer.listener2 = owner::updatePreview;
    // draw actors
    addChild(drawer);
    addChild(this.floorLine);
    addChild(this.ceilingLine);
  }

  @Override
  public final void remove() {
    // Points are cleared and the listeners cut before the superclass removes the children.
    this.points.clear();
    if (drawer != null) {
      // disconnect
      this.drawer.setUserHitListener(null, false);
      this.drawer.listener2 = null;
    }
    super.remove();
  }

  @Override
  public final void update(CameraController cameraController) {
    super.update(cameraController);
  }

  @Override
  public final void show() {
    super.show();
    drawer.enabled = true;
  }

  @Override
  public final void hide() {
    super.hide();
    drawer.enabled = false;
  }

  private void addCorner(final Vector3 newPoint) {
    points.add(newPoint);
    removeChild(this.floorLine);
    this.floorLine = new LineStripObj(LineStripObj.DEFAULT_STYLE);
    // With a single corner no lines are set, so the new strip stays empty until a second corner
    // exists.
    if (points.size > 1) {
      this.floorLine.setPoints(points);
    }
    addChild(this.floorLine);
  }

  private void updatePreview(final Vector3 mouseover) {
    switch (state) {
      case FLOOR_CORNERS:
        {
          // followup the mouse if available
          if (drawer.getVisibility() && points.size > 0) {
            removeChild(this.ceilingLine);
            this.ceilingLine = new LineStripObj(LineStripObj.DEFAULT_STYLE);

            Array multi = new Array<Vector3>();
            multi.add(this.points.get(this.points.size - 1));
            multi.add(mouseover);
            ceilingLine.setPoints(multi);
            addChild(this.ceilingLine);
          } else {
            removeChild(this.ceilingLine);
          }
          break;
        }
      case UP_CEILING:
        {
          // make sure the supporter doesn't go below floor lvl
          if (mouseover.y < points.first().y) {
            mouseover.y = this.points.first().y;
          }

          removeChild(this.ceilingLine);
          this.ceilingLine = new LineStripObj(ColorConstants.LINE_PREVIEW);

          Array multi = new Array<Vector3>();
          multi.add(this.points.get(this.points.size - 1));
          multi.add(mouseover);

          // Raised points add mouseoverY to each corner's y instead of setting it. With corners at
          // y=0 and hover y=250, corner (0,0,0) gives (0,250,0), and the edge to (100,0,0) gives
          // (0,250,0)–(100,250,0).
          float mouseoverY = mouseover.y;
          // draw vertices
          for (int i = 0; i + 1 < this.points.size; i++) {
            multi.add(points.get(i), points.get(i).cpy().add(0, mouseoverY, 0));
            multi.add(
                points.get(i).cpy().add(0, mouseoverY, 0),
                points.get(i + 1).cpy().add(0, mouseoverY, 0));
          }
          ceilingLine.setPoints(multi);
          addChild(this.ceilingLine);
          break;
        }
      case FINISHED:
        // The first hover event after finishing removes the preview, then detaches and forgets the
        // handle.
        removeChild(ceilingLine);
        if (drawer != null) {
          drawer.listener2 = null;
          removeChild(drawer);
          drawer = null;
        }
        break;
      default:
        break;
    }
  }

  private void onPointPicked(final Vector3 newPoint, final Quaternion normal) {
    // Taps are ignored while the handle is not visible.
    if (!drawer.getVisibility()) {
      return;
    }

    switch (state) {
      case FLOOR_CORNERS:
        // checks polygon close requirements
        if (points.size > 3 && points.first().dst(newPoint) <= 150) {
          addCorner(points.first());
          state = DrawState.UP_CEILING;
          // constrain the handle to the vertical axis through the first corner
          SupportHandle handle = drawer;
          Vector3 axisOrigin = points.first();
          Vector3 axisDirection = Vector3.Y.cpy();
          // The axis runs through the first corner along +Y, and it is set only if the handle is
          // not already in axis mode.
          if (handle.supportMode != SupportHandle.SupportMode.SUPPORT_AXIS) {
            handle.anchor = axisOrigin;
            handle.axisDirection = axisDirection;
            handle.supportMode = SupportHandle.SupportMode.SUPPORT_AXIS;
          }
        } else {
          // Not finished. go next step.
          addCorner(newPoint);
        }
        break;
      case UP_CEILING:
        // make sure the supporter doesn't go below floor lvl
        if (newPoint.y < points.first().y) {
          newPoint.y = points.first().y;
        }

        // The bound is fixed before the loop because the loop appends to points; reading
        // points.size on each pass would keep walking over the newly added entries.
        int iMax = this.points.size - 1;
        for (int i = 0; i < iMax; i++) /* draw vertices */ {
          points.add(points.get(i));
          points.add(points.get(i).cpy().add(0, newPoint.y, 0));
          points.add(points.get(i + 1).cpy().add(0, newPoint.y, 0));
        }

        // The tap point is appended last, and the whole floor strip is rebuilt from the enlarged
        // list.
        addCorner(newPoint);

        // disable drawer.
        drawer.enabled = false;
        state = DrawState.FINISHED;
        break;
      default:
        break;
    }
  }
}
