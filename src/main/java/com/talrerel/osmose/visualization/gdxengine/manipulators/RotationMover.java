/*
 * Rotates a selection of furniture about a center, around Y for floor orientation or Z for wall
 * orientation, and returns the angle actually applied. The shared scene box is turned first,
 * optionally snapped so its front lines up at a multiple of 90 degrees, and the snap offset is
 * added to the angle. The objects are then turned one by one. A physics body may accept less than
 * asked, and then every earlier object and the box are turned by the difference so all stay in
 * step. Zero angle or an empty list changes nothing and returns the input angle.
 */
package com.talrerel.osmose.visualization.gdxengine.manipulators;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;

public final class RotationMover extends RotationHandler {

  public RotationMover(final SceneManager manager, final Camera camera) {
    super(manager, camera);
  }

  @Override
  public float rotateSelection(
      final Array<Furniture2> list,
      final float addedAngle,
      final Model3D.Orientation orientation,
      boolean snap,
      final Vector3 rotationCenter) {
    // actualAngle is the angle every object should end up turned by; it is adjusted by the snap
    // and by any object that refuses part of the turn.
    float actualAngle = addedAngle, previousAngle;

    if (list.size > 0) {
      float preAngle, offset;
      if (addedAngle != 0) {
        switch (orientation) {
          case floor:
            // The box angle before this turn is read so snapRotation can tell whether the box
            // started aligned to a quarter turn.
            preAngle = context.sceneBox.getRotation().getAngleAround(Vector3.Y);
            context.sceneBox.rotateBy(
                rotationCenter, new Quaternion(Vector3.Y.cpy(), addedAngle));
            // snapRotation turns the box a second time and returns that extra angle, or positive
            // infinity when no snap applied; adding it makes the objects follow the box.
            if (snap) {
              offset =
                  snapRotation(
                      context.sceneBox,
                      Vector3.Y.cpy(),
                      addedAngle,
                      preAngle,
                      rotationCenter);
              if (!Float.isInfinite(offset)) {
                actualAngle += offset;
              }
            }
            break;
          case wall:
            preAngle = context.sceneBox.getRotation().getAngleAround(Vector3.Z);
            context.sceneBox.rotateBy(
                rotationCenter, new Quaternion(Vector3.Z.cpy(), addedAngle));
            if (snap) {
              offset =
                  snapRotation(
                      context.sceneBox,
                      Vector3.Z.cpy(),
                      addedAngle,
                      preAngle,
                      rotationCenter);
              if (!Float.isInfinite(offset)) {
                actualAngle += offset;
              }
            }
            break;
        }
        // when an object limits the rotation, rotate the previous ones back by the difference
        for (int i = 0; i < list.size; i++) {
          // Worked example: a 10 degree request; object 0 turns 10, object 1 accepts only 6, so
          // offset is -4 and object 0 and the box turn by -4. Later objects are then asked for 6.
          // Differences under 0.1 are ignored.
          previousAngle = actualAngle;
          actualAngle =
              rotateObject(
                  list.get(i),
                  list.get(i).getPhysicMode(),
                  orientation,
                  actualAngle,
                  rotationCenter,
                  list);
          if (!Geometry.approximatelyEqual(previousAngle, actualAngle, 0.1f)) {
            offset = actualAngle - previousAngle;
            for (int j = i - 1; j >= 0; j--) {
              // The angle returned for these earlier objects is not checked, so a body refusing
              // the correction is not handled further.
              rotateObject(
                  list.get(j),
                  list.get(j).getPhysicMode(),
                  orientation,
                  offset,
                  rotationCenter,
                  list);
            }
            applyRotation(
                context.sceneBox,
                (orientation == Model3D.Orientation.wall ? Vector3.Z : Vector3.Y).cpy(),
                offset,
                rotationCenter);
          }
        }
      }
    }
    return actualAngle;
  }

  /**
   * Measures how far the box's front is from Z around the given axis, reduced modulo 90; within 3
   * degrees of 0 or 90 the box is turned by that remainder and the turn is returned. The sign is
   * positive when the box started unaligned and the request is positive, or started aligned and
   * the request is zero or negative, otherwise negative. Java's remainder keeps the dividend's
   * sign, so -95 % 90 is -5. Example: remainder 2, start 45, request +5 gives +2. No snap returns
   * positive infinity with the box untouched.
   */
  private static float snapRotation(
      final BoundingBox2 sceneBox,
      final Vector3 axis,
      final float addedAngle,
      final float originalAngle,
      final Vector3 center) {
    // get angle that separate the front and Z , and then apply
    float offset, alignAngle =
        new Quaternion().setFromCross(sceneBox.front.cpy(), Vector3.Z).getAngleAround(axis)
            % 90;
    if (Geometry.approximatelyEqual(alignAngle, 0, 3)) {
      if ((!Geometry.approximatelyEqual(originalAngle % 90, 0, 3)
              && !Geometry.approximatelyEqual(originalAngle % 90, 90, 3))
          && (addedAngle > 0)
          ||
          !(!Geometry.approximatelyEqual(originalAngle % 90, 0, 3)
              && !Geometry.approximatelyEqual(originalAngle % 90, 90, 3))
              && (addedAngle <= 0)) {
        offset = alignAngle;
      } else {
        offset = -alignAngle;
      }
      return applyRotation(sceneBox, axis, offset, center);
    } else if (Geometry.approximatelyEqual(alignAngle, 90, 3)) {
      // Near a quarter turn the offset is the distance left to 90, so a remainder of 88 becomes 2.
      alignAngle = 90 - alignAngle;
      if ((!Geometry.approximatelyEqual(originalAngle % 90, 90, 3)
              && !Geometry.approximatelyEqual(originalAngle % 90, 0, 3))
          && (addedAngle > 0)
          ||
          !(!Geometry.approximatelyEqual(originalAngle % 90, 90, 3)
              && !Geometry.approximatelyEqual(originalAngle % 90, 0, 3))
              && (addedAngle <= 0)) {
        offset = alignAngle;
      } else {
        offset = -alignAngle;
      }
      return applyRotation(sceneBox, axis, offset, center);
    }
    return Float.POSITIVE_INFINITY;
  }

  /**
   * Physics-backed objects use the angle setBodyRotation returns, which may differ from the one
   * requested; other objects turn by the full angle, which is returned unchanged. An orientation
   * other than wall or floor turns nothing and returns the input.
   */
  private static float rotateObject(
      final BasicObj o,
      final PhysicsType physic,
      final Model3D.Orientation orientation,
      float angle,
      final Vector3 center,
      final Array<Furniture2> objects) {
    switch (orientation) {
      case wall:
        if (physic != PhysicsType.NO_PHYSIC) {
          angle = o.setBodyRotation(Vector3.Z, angle, true, center, objects);
        } else {
          o.rotateAround(Vector3.Z, angle, center, true);
        }
        break;
      case floor:
        if (physic != PhysicsType.NO_PHYSIC) {
          angle = o.setBodyRotation(Vector3.Y, angle, true, center, objects);
        } else {
          o.rotateAround(Vector3.Y, angle, center, true);
        }
        break;
    }
    return angle;
  }

  /**
   * Returns the angle it applied so callers can turn the box and yield the offset in one
   * expression.
   */
  private static float applyRotation(
      final BoundingBox2 sceneBox,
      final Vector3 axis,
      final float angle,
      final Vector3 center) {
    sceneBox.rotateBy(center, new Quaternion(axis, angle));
    return angle;
  }

  @Override
  public void onActivate() {
    updateIndicator(context.sceneBox, true);
  }
}
