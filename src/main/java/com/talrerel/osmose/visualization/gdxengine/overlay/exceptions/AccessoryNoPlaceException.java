/*
 * Checked exception reporting that an accessory does not fit on its parent furniture; the message
 * names both.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.exceptions;

import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

public final class AccessoryNoPlaceException extends Exception {

  public AccessoryNoPlaceException(final AccessoryObj loaded, final Furniture2 parent) {
    // A null accessory or parent leaves empty brackets in the message instead of failing.
    super(
        new StringBuilder("Accessory : [")
            .append(loaded != null ? loaded.getName() : "")
            .append("]")
            .append(" on parent : [")
            .append(parent != null ? parent.getName() : "")
            .append("]")
            .append(" don't have enough place")
            .toString());
  }
}
