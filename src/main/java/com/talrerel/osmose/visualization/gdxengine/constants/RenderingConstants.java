package com.talrerel.osmose.visualization.gdxengine.constants;

import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;

/** Values shared by the 3D view's overlays. */
public final class RenderingConstants {
  /** Colour of the info texts' lines, dark over the overlay's light background. */
  public static final Color2 TEXT_COLOR = ColorConstants.DARK;

  private RenderingConstants() {}
}
