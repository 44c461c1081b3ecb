package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

/** Helpers on whole furniture pieces. */
public final class FurnitureUtils {
  private FurnitureUtils() {}

  /**
   * Rebuilds the piece's collision box from its object box, so it takes in an accessory that just
   * moved or turned.
   */
  public static void updateBounds(final Furniture2 furniture) {
    furniture.updateBounding(false, true);
  }
}
