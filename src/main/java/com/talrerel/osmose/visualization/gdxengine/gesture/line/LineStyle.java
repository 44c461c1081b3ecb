/*
 * Line editor style: the shape is drawn as lines rather than filled, with its own line and point
 * colors and the same width 4 and radius 8 as the fill style; each color getter allocates a new
 * Color.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.line;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.gesture.PolylineRenderer;

public final class LineStyle extends PolylineRenderer {

    @Override public final DrawMode getDrawMode() {
        return DrawMode.LINES;
    }

    @Override public final Color getFillColor() {
        return new Color(0xff6f0055);
    }

    @Override public final Color getLineColor() {
        return new Color(0x039be5ff);
    }

    @Override public final Color getPointColor() {
        return new Color(0x4fc3f7ff);
    }

    @Override public final float getLineWidth() {
        return 4;
    }

    @Override public final float getPointRadius() {
        return 8;
    }
}
