/*
 * Fixed drawing style for a polyline shown as a filled shape: draw mode, line width 2, point
 * radius 4, and line, point and fill colors.
 */
package com.talrerel.osmose.visualization.gdxengine.polygon.draw;

import com.badlogic.gdx.graphics.Color;
import com.talrerel.osmose.visualization.gdxengine.gesture.PolylineRenderer;

/**
 * Implement a {@link PolylineRenderer} to draw a shape
 * configured with a line, point (vertex) and fill
 * colors.
 */
public final class FilledShapeStyle extends PolylineRenderer {

    @Override
    public final PolylineRenderer.DrawMode getDrawMode() {
        return PolylineRenderer.DrawMode.FILLED_SHAPE;
    }

    @Override
    public final float getLineWidth() {
        return 2.0f;
    }

    @Override
    public final float getPointRadius() {
        return 4.0f;
    }

    /**
     * Each color getter builds a new Color on every call, so a caller that changes the returned
     * object does not change what later calls return.
     */
    @Override
    public final Color getLineColor() {
        return new Color(0x6D6C6CFF);
    }

    @Override
    public final Color getPointColor() {
        return new Color(0xFFD54FFF);
    }

    @Override
    public final Color getFillColor() {
        return new Color(0xCECECE55);
    }
}
