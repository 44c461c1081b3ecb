/*
 * Fill editor style: a filled shape with a width 4 outline and radius 8 points; each color getter
 * returns a new Color per call.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.fill;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.gesture.PolylineRenderer;

public final class FillStyle extends PolylineRenderer {

    @Override public final DrawMode getDrawMode() {
        return DrawMode.FILLED_SHAPE;
    }

    @Override public final Color getFillColor() {
        // Shares the line color's first three bytes with a lower last byte, which libGDX's
        // RGBA8888 constructor reads as alpha, so the fill is translucent.
        return new Color(0xff6f0055);
    }

    @Override public final Color getLineColor() {
        return new Color(0xff6f00ff);
    }

    @Override public final Color getPointColor() {
        return new Color(0xffd54fff);
    }

    @Override public final float getLineWidth() {
        return 4;
    }

    @Override public final float getPointRadius() {
        return 8;
    }
}
