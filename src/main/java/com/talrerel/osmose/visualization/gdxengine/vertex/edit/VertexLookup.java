/*
 * Undoable removal of the vertex at index. apply stores the removed point in position, and revert
 * reinserts it at the same index.
 */
package com.talrerel.osmose.visualization.gdxengine.vertex.edit;

import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineModel;

public final class VertexLookup extends VertexOperation {

    private final int index;

    public VertexLookup(int index)
    {
        this.index = index;
    }

    @Override
    public final boolean apply(PolylineModel targetPolyline)
    {
        // position is (0, 0) from the no-argument constructor and holds the real point only after
        // apply, so revert must come after apply.
        this.position = targetPolyline.removePoint(this.index);
        return true;
    }

    @Override
    public final void revert(PolylineModel targetPolyline)
    {
        targetPolyline.insertPoint(this.position, this.index);
    }
}
