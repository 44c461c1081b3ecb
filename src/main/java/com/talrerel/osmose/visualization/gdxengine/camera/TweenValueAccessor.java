/*
 * Lets the tween engine animate a DimensionedObj's labelScale as one float, chosen by tween type
 * LABEL_OBJECT_SCALE; getValues reports zero values for other types, and setValues leaves the
 * object unchanged for them.
 */
package com.talrerel.osmose.visualization.gdxengine.camera;

import aurelienribon.tweenengine.TweenAccessor;
import com.talrerel.osmose.visualization.gdxengine.basics3d.DimensionedObj;

public final class TweenValueAccessor implements TweenAccessor<DimensionedObj> {
  
  public static final int LABEL_OBJECT_SCALE = 1;
  
  @Override public final int getValues (
      final DimensionedObj target, final int tweenType, final float[] returnValues) {
    switch (tweenType) {
      // Returning 1 tells the engine that only returnValues[0] was filled.
      case LABEL_OBJECT_SCALE: returnValues[0] = target.labelScale; return 1;
      default: return 0;
    }
  }
  
  @Override public final void setValues (
      final DimensionedObj target, final int tweenType, final float[] newValues) {
    switch (tweenType) {
      case LABEL_OBJECT_SCALE: target.labelScale = newValues[0]; return;
    }
  }
}
