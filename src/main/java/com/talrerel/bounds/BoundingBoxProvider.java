/*
 * Declares a single accessor that returns bounds as a Vector32.
 */
package com.talrerel.bounds;

import com.talrerel.core.graphics.math.vector.vec3.Vector32;

public interface BoundingBoxProvider {
  Vector32 getBounds();
}
