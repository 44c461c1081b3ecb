/*
 * Extends Measurer with two ConvexHull getters, getType and getSecondaryType, and a setColor that
 * takes a Vector32 base colour.
 */
package com.talrerel.osmose.visualization.gdxengine.render;

import com.talrerel.cache.session.base.Measurer;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.layout.ConvexHull;

public interface MaterialProperty extends Measurer {

  ConvexHull getType();

  void setColor(final Vector32 base);

  ConvexHull getSecondaryType();
}
