/*
 * Grows an axis-aligned box one point at a time: include widens the private per-axis min and max,
 * then recomputes the public extent (max minus min) and center (their midpoint).
 */
package com.talrerel.bounds;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;

public final class BoundingBoxBuilder {
  public final Vector32 center;
  public final Vector32 extent;
  private final Vector32 min;
  private final Vector32 max;

  public BoundingBoxBuilder() {
    min = new Vector32();
    max = new Vector32();
    // Infinite starting bounds make the first included point become both min and max.
    min.setXYZ(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    max.setXYZ(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    center = new Vector32();
    extent = new Vector32();
  }

  public final BoundingBoxBuilder include(float x, float y, float z) {
    min.setXYZ(Math.min(min.x, x), Math.min(min.y, y), Math.min(min.z, z));
    max.setXYZ(Math.max(max.x, x), Math.max(max.y, y), Math.max(max.z, z));
    extent.setFrom(max).subtract(min);
    center.setFrom(max).add(min).scaleInPlace(0.5f);
    return this;
  }

}
