/*
 * Computes the Euclidean distance and the per-axis differences between two Vector2 values, each as
 * a minus b. A null vector makes the distance zero too, so callers may pass a last position that
 * is not yet set.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture;

import com.badlogic.gdx.math.Vector2;

/**
 * Static vector helpers; a null vector gives zero deltas.
 */
public final class Vector2Utils {
  public static double distance(final Vector2 a, final Vector2 b) {
    final float deltaX = deltaX(a, b);
    final float deltaY = deltaY(a, b);
    return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
  }

  public static float deltaX(final Vector2 a, final Vector2 b) {
    if (a == null || b == null) {
      return 0;
    } else {
      return a.x - b.x;
    }
  }

  public static float deltaY(final Vector2 a, final Vector2 b) {
    if (a == null || b == null) {
      return 0;
    } else {
      return a.y - b.y;
    }
  }
}
