/*
 * Moves the vertex at index to the given position. Unlike the other operations, apply returns
 * false, and revert is the inherited no-op.
 */
package com.talrerel.osmose.visualization.gdxengine.vertex.edit;

import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineModel;

public final class SelectVertex extends VertexOperation {

    private final int index;

    public SelectVertex(int index, int x, int y)
    {
        super(x, y);
        this.index = index;
    }

    @Override
    public final boolean apply(PolylineModel targetPolyline)
    {
        // The float position is cast to int, which truncates toward zero.
        targetPolyline.movePoint(this.index, (int) this.position.x, (int) this.position.y);
        return false;
    }
}
