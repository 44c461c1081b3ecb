/*
 * Checked exception whose message names an accessory and its parent furniture, followed by a
 * caller-supplied reason.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay.exceptions;

import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

public final class AccessoryException extends Exception {
  public AccessoryException(
      final AccessoryObj accessory, final Furniture2 parent, final String reason) {
    // A null accessory or parent leaves its brackets empty, and reason follows the last bracket
    // with no space, so any separator must be part of reason.
    super(
        new StringBuilder("Accessory : [")
            .append(accessory != null ? accessory.getName() : "")
            .append("]")
            .append(" on parent : [")
            .append(parent != null ? parent.getName() : "")
            .append("]")
            .append(reason)
            .toString());
  }
}
