package com.talrerel.osmose.visualization.gdxengine.basics3d.helpers;

import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/** Empty scene object holding an unused color constant. */
public final class GridBackground extends SimpleObj {
    /**
     * The color is never read.
     */
    @SuppressWarnings("unused")
    private static final Color2 SHADOW_COLOR = new Color2(0f, 0.85f, 0f, 1f);
}
