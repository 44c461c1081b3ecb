/*
 * Lets a tween engine animate the elevation of a Furniture2's base points, one float per point,
 * with the tween type choosing the group: 1 accessory points, 2 secondary points, 3 main points.
 * getValues copies the elevations out in iteration order and returns how many it wrote, and
 * setValues reads values back in that same order, so the group must not change between the two
 * calls. While the flag checked for that group is set, setValues also hides a point whose value is
 * exactly 0 and shows any other.
 */
package com.talrerel.osmose.visualization.gdxengine.camera;

import aurelienribon.tweenengine.TweenAccessor;

import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

public final class AlphaAccessor implements TweenAccessor<Furniture2> {

  @Override
  public final int getValues(Furniture2 target, int tweenType, float[] returnValues) {
    // An unknown tween type writes nothing and returns 0.
    int index = 0;
    switch (tweenType) {
      case 1: // accessories
        for (BasePoint basePoint : target.getBasePointAccessories()) {
          returnValues[index] = basePoint.elevation;
          index += 1;
        }
        break;
      case 2: // secondary elements
        for (BasePoint basePoint : target.getBasePointsSecondary()) {
          returnValues[index] = basePoint.elevation;
          index += 1;
        }
        break;
      case 3: // main elements
        for (BasePoint basePoint : target.getBasePoints()) {
          returnValues[index] = basePoint.elevation;
          index += 1;
        }
        break;
    }
    return index;
  }

  @Override
  public final void setValues(Furniture2 target, int tweenType, float[] newValues) {
    int index = 0;
    switch (tweenType) {
      case 1: // accessories
        for (BasePoint basePoint : target.getBasePointAccessories()) {
          basePoint.setElevation(newValues[index]);
          if (target.accessoriesHidden) {
            // The index moves on once per point in both branches, which keeps each entry of
            // newValues paired with its point; accessory and secondary points check
            // accessoriesHidden, and main points check hidden.
            if (newValues[index++] == 0.0f) {
              basePoint.hide();
            } else {
              basePoint.show();
            }
          } else {
            index++;
          }
        }
        break;
      case 2: // secondary elements
        for (BasePoint basePoint : target.getBasePointsSecondary()) {
          basePoint.setElevation(newValues[index]);
          if (target.accessoriesHidden) {
            if (newValues[index++] == 0.0f) {
              basePoint.hide();
            } else {
              basePoint.show();
            }
          } else {
            index++;
          }
        }
        break;
      case 3: // main elements
        for (BasePoint basePoint : target.getBasePoints()) {
          basePoint.setElevation(newValues[index]);
          if (target.hidden) {
            if (newValues[index++] == 0.0f) {
              basePoint.hide();
            } else {
              basePoint.show();
            }
          } else {
            index++;
          }
        }
        break;
    }
  }
}
