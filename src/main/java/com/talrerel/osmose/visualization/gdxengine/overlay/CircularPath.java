package com.talrerel.osmose.visualization.gdxengine.overlay;

import aurelienribon.tweenengine.TweenPath;

/**
 * Tween path for headings in degrees: each leg between two points turns the short way round the
 * circle, so 350 to 10 passes through 360 instead of going back through 180.
 */
public final class CircularPath implements TweenPath {

  @Override
  public final float compute(float t, final float[] points, final int pointsCnt) {
    int segment = (int) Math.floor((pointsCnt - 1) * t);
    segment = Math.max(segment, 0);
    segment = Math.min(segment, pointsCnt - 2);
    t = t * (pointsCnt - 1) - segment;
    final float turn = ((points[segment + 1] - points[segment]) % 360f + 540f) % 360f - 180f;
    return points[segment] + t * turn;
  }
}
