/*
 * Checked exception reporting that a furniture piece has no room, with the piece's name in the
 * message.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.exceptions;

import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

public final class FurnitureNoPlaceException extends Exception {
  public FurnitureNoPlaceException(final Furniture2 f) {
    // A null piece gives empty brackets.
    super(
        new StringBuilder("Furniture : [")
            .append(f != null ? f.getName() : "")
            .append("]")
            .append(" don't have enough place")
            .toString());
  }
}
