package com.talrerel.osmose.visualization.gdxengine.gesture.line;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.gesture.PolylineRenderer;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchActor;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.NearestEdgeInsert;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.VertexLookup;

/**
 * Sketch actor for an open line; new points go to the nearest edge and only the line's tail vertex
 * can be picked up.
 */
public final class LineTool extends SketchActor {

    @Override
    public final PolylineRenderer createRenderer() {
        return new LineStyle();
    }

    // -1 means no existing vertex was hit, so a new one is inserted
    @Override
    public final void onVertexDragged(final int vertex, final Vector2 newPosition) {
        if (vertex != -1) return;

        // The false flag differs from the fill tool, which passes true for its closed shape.
        addAction(new NearestEdgeInsert((int) newPosition.x, (int) newPosition.y, false), true);
    }

    // Only the last vertex of an open line can be acted upon
    @Override
    public final void onVertexTouched(final int vertex) {
        if (vertex != -1 && vertex == model.points.size() - 1)
            addAction(new VertexLookup(vertex), true);
    }

}
