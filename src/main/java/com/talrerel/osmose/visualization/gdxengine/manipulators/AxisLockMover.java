/*
 * Moves a dragged object while it keeps its height or depth pinned to zero when close enough. The
 * test uses the base position shifted by the drag interpolation, and a threshold that scales with
 * camera distance. A floor-oriented object near Y=0, or a wall-oriented one near Z=0, is placed at
 * its current position with that axis set to zero less its base offset. Any other move goes to the
 * interpolated point as given. With physics the move goes through setBodyPosition against the
 * registry items; without it the position is set directly. Activation draws the indicator around
 * the shared scene box, and deactivation clears it.
 */
package com.talrerel.osmose.visualization.gdxengine.manipulators;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public final class AxisLockMover extends ElevationHandler {

  public AxisLockMover(final SceneManager manager, final Camera camera) {
    super(manager, camera);
    hide();
  }

  @Override
  public void moveObject(final BasicObj o, final Vector3 interpolation, final Model3D.Orientation orientation, final PhysicsType currentPhysicsType) {
    if (o != null) {
      final Vector3 origin = o.getBasePos().cpy(), origin2 = o.getPosition().cpy();
      origin.add(interpolation);
      // snap threshold grows with the camera distance, capped at 50
      float distance = camera.position.dst(origin2) / 3000;
      distance = distance > 1 ? 1 : distance;
      final float s = distance * 50;
      // Snapping is tested against origin, the proposed base position, and never happens while the
      // inherited moving flag is set.
      final boolean axisYSnap =
          Math.abs(origin.y) < s
              && !moving
              && orientation == Model3D.Orientation.floor;
      final boolean axisZSnap =
          Math.abs(origin.z) < s
              && !moving
              && orientation == Model3D.Orientation.wall;
      if (currentPhysicsType != PhysicsType.NO_PHYSIC) {
        if (axisYSnap) {
          // Snapped target: y becomes minus the base offset's y, so the base, not the body origin,
          // sits on Y=0; x and z keep the object's current position.
          o.setBodyPosition(
              new Vector3(origin2.x, 0, origin2.z)
                  .sub(0, o.getOffsetBasePos().y, 0),
              false,
              currentPhysicsType,
              context.registry.items);
        } else if (axisZSnap) {
          o.setBodyPosition(
              new Vector3(origin2.x, origin2.y, 0)
                  .sub(0, 0, o.getOffsetBasePos().z),
              false,
              currentPhysicsType,
              context.registry.items);
        } else {
          // Without a snap the raw interpolation is used and the flag is true, unlike the snapped
          // branches, which pass false.
          o.setBodyPosition(interpolation.cpy(), true, currentPhysicsType, context.registry.items);
        }
      } else {
        if (axisYSnap) {
          Vector3 snappedPos =
              new Vector3(origin2.x, 0, origin2.z)
                  .sub(0, o.getOffsetBasePos().y, 0);
          o.setPosition(snappedPos.x, snappedPos.y, snappedPos.z, false);
        } else if (axisZSnap) {
          Vector3 snappedPos =
              new Vector3(origin2.x, origin2.y, 0)
                  .sub(0, 0, o.getOffsetBasePos().z);
          o.setPosition(snappedPos.x, snappedPos.y, snappedPos.z, false);
        } else {
          o.setPosition(interpolation.x, interpolation.y, interpolation.z, true);
        }
      }
    }
  }

  @Override
  public void onDeactivate() {
    updateIndicator(null, false);
  }

  @Override
  public void onActivate() {
    updateIndicator(context.sceneBox, true);
  }
}
