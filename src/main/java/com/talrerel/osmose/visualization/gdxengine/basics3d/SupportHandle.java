/*
 * Handle drawn as a room-corner pointer that follows the camera's view on each update, either on
 * the floor plane or along an axis through an anchor point. update computes the new position first
 * and then calls the base update. Each updateMatrix reports the resulting world position to the
 * move listener when one is set. The handle uses no physics and starts enabled in floor mode.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.finder.RoomCornerPointer3D;

public final class SupportHandle extends ClickableObj {

  private PerspectiveCamera camera;
  private Plane supportPlane;
  private final Vector3 scratch = new Vector3();
  SupportMode supportMode;
  Vector3 axisDirection;
  Vector3 anchor;
  private Vector3 lastWorldPosition;
  MoveListener listener2;

  SupportHandle(final PerspectiveCamera camera) {
    this.setPhysicMode(PhysicsType.NO_PHYSIC);
    this.setPhysicalSupport(false);
    this.supportMode = SupportMode.SUPPORT_FLOOR;
    // The floor plane is horizontal through the origin, at y = 0.
    this.supportPlane = new Plane(Vector3.Y, Vector3.Zero);
    this.camera = camera;
    this.add(RenderSettings.createSceneEntry(RoomCornerPointer3D.roomCornerPointerKey));
    this.lastWorldPosition = new Vector3();
    this.enabled = true;
  }

  @Override
  public final void update(final CameraController controller) {
    if (this.isVisible) {
      Vector3 origin = camera.position.cpy();
      // End of the view segment: the camera position plus the view direction scaled by the squared
      // distance of the camera from the world origin. The segment reaches further as the camera
      // moves away, and a camera at the world origin gives a zero-length segment.
      Vector3 direction = camera.direction.cpy().scl(origin.len2()).add(origin);
      switch (this.supportMode) {
        case SUPPORT_FLOOR:
          if (Intersector.intersectSegmentPlane(origin, direction, supportPlane, scratch)) {
            this.setPosition(scratch.x, scratch.y, scratch.z, false);
          }
          // Turns the handle back toward the camera in the horizontal plane by negating the view's
          // x and z and dropping its y.
          Vector3 rotation = this.camera.direction.cpy().scl(-1, 0, -1).nor();
          this.setRotation(Vector3.Z.cpy(), rotation, false);
          break;
        case SUPPORT_AXIS:
          // Moves the handle along the axis through the anchor, following the camera's pitch
          Vector3 projectedDirection = direction.cpy().sub(origin).nor();
          Vector3 targetDirection = anchor.cpy().add(0, origin.y, 0).sub(origin).nor();
          // The handle moves only while the view points roughly toward the anchor, taken at camera
          // height.
          if (projectedDirection.dot(targetDirection) > 0) {
            Vector3 horizontalDirection = projectedDirection.cpy().scl(1, 0, 1);
            // angle is the view's pitch, the acos of the view's horizontal length, and sign is
            // negative when looking down. For example, looking 45 degrees down from height 100 at
            // a horizontal distance of 80 gives 100 - 80 = 20 as the offset from the anchor along
            // the axis.
            double angle =
                Math.acos(projectedDirection.dot(horizontalDirection) / horizontalDirection.len());
            float sign = (projectedDirection.cpy().dot(Vector3.Y) < 0.0f) ? -1.0f : 1.0f;
            double projectedDistance =
                new Vector3(anchor.x - origin.x, 0, anchor.z - origin.z).len();
            double height = origin.y + sign * (projectedDistance * Math.tan(angle));
            Vector3 newPosition =
                anchor.cpy().add(axisDirection.cpy().nor().scl((float) height));
            this.setPosition(
                newPosition.x, newPosition.y, newPosition.z, false);
          }
          break;
      }
    }
    // The base update runs even while the handle is hidden, and after any position change.
    super.update(controller);
  }

  @Override
  public final void updateMatrix() {
    super.updateMatrix();
    if (this.listener2 != null) {
      // lastWorldPosition is replaced by the current world position on each matrix update and then
      // passed to the listener.
      this.lastWorldPosition = this.getWorldPosition();
      this.listener2.onMoveUpdate(lastWorldPosition);
    }
  }

  public interface MoveListener {

    void onMoveUpdate(Vector3 position);
  }

  public enum SupportMode {
    SUPPORT_FLOOR,
    SUPPORT_AXIS
  }
}
