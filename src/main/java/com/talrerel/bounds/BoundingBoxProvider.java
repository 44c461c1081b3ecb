package com.talrerel.bounds;

import com.talrerel.engine.model.math.geometry.vector.Vec3;

/**
 * Supplies a bounding box as a single vector.
 */
public interface BoundingBoxProvider {
  Vec3 getBounds();
}
