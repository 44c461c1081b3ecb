package com.talrerel.common.core.geometry.plane.transform;

import com.talrerel.core.graphics.math.vector.Vector;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;

/** A shift in the plane of a profile section. */
public final class Translation {
  public final Vector22 offset;

  /** The offset must be a plane vector ({@link Vector22}); it is kept by reference. */
  public Translation(Vector offset) {
    this.offset = (Vector22) offset;
  }
}
