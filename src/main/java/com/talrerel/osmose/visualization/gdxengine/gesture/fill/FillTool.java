/*
 * Sketch actor for the fill editor that draws with FillStyle and turns gestures into stored vertex
 * operations: a drag that hit no vertex inserts a point at the drag position, and a touch on an
 * existing vertex looks it up.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.fill;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.gesture.PolylineRenderer;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchActor;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.NearestEdgeInsert;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.VertexLookup;

public final class FillTool extends SketchActor {

    @Override
    public final PolylineRenderer createRenderer() {
        return new FillStyle();
    }

    // -1 means no existing vertex was hit, so a new one is inserted
    @Override public final void onVertexDragged(final int vertex, final Vector2 newPosition) {
        if (vertex != -1) return;

        // Coordinates are truncated to int; the third argument is true here, where the line tool
        // passes false.
        addAction(new NearestEdgeInsert((int) newPosition.x, (int) newPosition.y, true), true);
    }

    @Override public final void onVertexTouched(final int vertex) {
        if (vertex == -1) return;

        addAction(new VertexLookup(vertex), true);
    }
}
