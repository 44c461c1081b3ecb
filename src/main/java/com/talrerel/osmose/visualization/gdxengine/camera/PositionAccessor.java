/*
 * Exposes a TrackballController's camera to a tween engine as channels chosen by tween type:
 * heading around the orbit center, height, position, orbit center, up vector, heading around a
 * static anchor, and distance to the orbit center. Both directions first read position, direction
 * and up from the controller; setValues changes one part, writes the state back with applyState
 * and finally calls alignToPoint. Headings are degrees in the XZ plane from headingDegrees, and
 * rotateAroundPivot reaches a target heading by turning about Y.
 */
package com.talrerel.osmose.visualization.gdxengine.camera;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

public final class PositionAccessor implements TweenAccessor<TrackballController> {

  /**
   * Static, so one pivot serves every instance; while it is null, type 6 reads nothing and returns
   * 0, and it also writes nothing.
   */
  private static Vector3 anchor; // optional pivot for heading tweens of type 6

  public static Vector3 rotateAroundPivot(
      final float toAngle, final Vector3 libgdxAxis, final Vector3 pivot) {
    // Mutates and returns the passed vector. With the pivot at the origin, (1,0,0) has heading 90,
    // so a target of 180 turns it 90 degrees about Y to about (0,0,-1), whose heading is 180.
    libgdxAxis.sub(pivot);
    final float headingDelta = toAngle - headingDegrees(libgdxAxis);
    libgdxAxis.rotate(Vector3.Y, headingDelta);
    libgdxAxis.add(pivot);

    return libgdxAxis;
  }

  public static float headingDegrees(final Vector3 libgdxUp) {
    final Vector3 flattedUp = new Vector3(libgdxUp.x, 0f, libgdxUp.z).nor();
    final float xst = flattedUp.dot(Vector3.X);
    final float zst = flattedUp.dot(Vector3.Z);
    // acos of the Z part gives 0 to 180 degrees from +Z: (0,0,1) gives 0, (1,0,0) gives 90, and
    // (-1,0,0) also gives 90 before becoming 270.
    final double heading = Math.abs(Math.acos(zst) * MathUtils.radiansToDegrees);
    // headings on the negative X side are mirrored to cover the full circle
    final double clockHeading = xst < 0.0F ? 360.0D - heading : heading;
    return (float) clockHeading;
  }

  public static void setAnchor(Vector3 anchor) {
    PositionAccessor.anchor = anchor;
  }

  @Override
  public final int getValues(
      final TrackballController controller, final int tweenType, final float[] returnValues) {
    final Vector3 position = new Vector3();
    final Vector3 orbitCenter = controller.orbitCenter;
    final Vector3 direction = new Vector3();
    final Vector3 up = new Vector3();
    controller.readState(position, direction, up);
    switch (tweenType) {
      case 1: // heading around the orbit center
        returnValues[0] = headingDegrees(position.cpy().sub(controller.orbitCenter));
        return 1;
      case 2: // elevation
        returnValues[0] = position.y;
        return 1;
      case 3: // position
        returnValues[0] = position.x;
        returnValues[1] = position.y;
        returnValues[2] = position.z;
        return 3;
      case 4: // orbit center
        returnValues[0] = orbitCenter.x;
        returnValues[1] = orbitCenter.y;
        returnValues[2] = orbitCenter.z;
        return 3;
      case 5: // up vector
        returnValues[0] = up.x;
        returnValues[1] = up.y;
        returnValues[2] = up.z;
        return 3;
      case 6: // heading around the anchor
        if (anchor == null) return 0;
        returnValues[0] = headingDegrees(position.cpy().sub(anchor));
        return 1;
      case 7: // distance to the orbit center
        returnValues[0] = orbitCenter.dst(position);
        return 1;
    }
    // An unknown tween type returns -1 and writes nothing.
    return -1;
  }

  @Override
  public final void setValues(
      final TrackballController controller, final int tweenType, final float[] newValues) {
    final Vector3 position = new Vector3();
    final Vector3 direction = new Vector3();
    final Vector3 up = new Vector3();
    final Vector3 orbitCenter = controller.orbitCenter;
    controller.readState(position, direction, up);
    switch (tweenType) {
      case 3: // position
        position.set(newValues[0], newValues[1], newValues[2]);
        controller.applyState(position, direction, up);
        break;
      case 1: // heading around the orbit center
        position.set(rotateAroundPivot(newValues[0], position, controller.orbitCenter));
        controller.applyState(position, direction, up);
        break;
      case 2: // elevation
        position.y = newValues[0];
        controller.applyState(position, direction, up);
        break;
      case 4: // orbit center
        // A new vector replaces the field, so the local orbitCenter above and any earlier
        // reference keep the old point; applyState is not called for this type.
        controller.orbitCenter = new Vector3(newValues[0], newValues[1], newValues[2]);
        break;
      case 5: // up vector
        up.set(new Vector3(newValues[0], newValues[1], newValues[2]));
        controller.applyState(position, direction, up);
        break;
      case 6: // heading around the anchor
        if (anchor == null) break;
        position.set(rotateAroundPivot(newValues[0], position, anchor));
        controller.applyState(position, direction, up);
        break;
      case 7: // distance to the orbit center
        // Puts the camera the given distance from the orbit center along the reversed view
        // direction and leaves direction unchanged; direction (0,0,-1), a center at the origin and
        // a value of 5 give (0,0,5).
        position.set(
            orbitCenter.cpy().add(direction.cpy().scl(-1f).setLength(newValues[0])));
        controller.applyState(position, direction, up);
        break;
    }
    // Runs for every tween type, including 4, an anchor-less 6 or an unknown type, where position
    // is still the value read at the start.
    controller.alignToPoint(position);
  }
}
