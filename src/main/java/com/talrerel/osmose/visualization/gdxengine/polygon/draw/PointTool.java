package com.talrerel.osmose.visualization.gdxengine.polygon.draw;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.gesture.PolylineRenderer;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchActor;

/**
 * Implementation of a {@link SketchActor} that reports
 * the points placed inside the model bounds.
 */
public final class PointTool extends SketchActor {

    /**
     * Cleared on dispose, so drags that come after dispose are ignored.
     */
    private PointTool.PointListener listener;

    public PointTool(final PointTool.PointListener listener) {
        this.listener = listener;
    }

    /**
     * Create a {@link FilledShapeStyle} instance.
     * @return a new {@link FilledShapeStyle} instance
     */
    @Override
    public final PolylineRenderer createRenderer() {
        return new FilledShapeStyle();
    }

    @Override
    public final void onVertexTouched(final int i) {}

    @Override
    public final void onVertexDragged(final int i, final Vector2 vertex) {
        // Only points inside 0..modelSize, inclusive on both axes, are reported; points outside
        // are dropped silently.
        if (this.listener != null && vertex.x >= 0 && vertex.x <= this.modelSize.x &&
                vertex.y >= 0 && vertex.y <= this.modelSize.y) {
            // The coordinates are truncated toward zero, for example 3.9 becomes 3.
            this.listener.onPointAdded(new IntPoint((int) vertex.x, (int) vertex.y));
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        this.listener = null;
    }

    /**
     * Use this listener to get feedback when a new point is added to <code>this</code>
     * sketch.
     */
    public interface PointListener {

        /**
         * Called whenever a new point is added on <code>this</code>
         * sketch surface.
         * @param point latest added point as a {@link IntPoint} instance.
         */
        void onPointAdded(final IntPoint point);
    }
}
