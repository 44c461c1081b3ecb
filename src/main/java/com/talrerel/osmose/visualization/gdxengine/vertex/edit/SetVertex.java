/*
 * Undoable move of one vertex. The constructor position holds the old coordinates that revert
 * restores, and the public newX and newY hold the target that apply sets.
 */
package com.talrerel.osmose.visualization.gdxengine.vertex.edit;

import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineModel;

public final class SetVertex extends VertexOperation {

    /**
     * These must be set before apply; if left unset, both are 0.
     */
    public int newX;
    public int newY;

    private final int index;

    public SetVertex(int index, int x, int y)
    {
        super(x, y);
        this.index = index;
    }

    @Override
    public final boolean apply(final PolylineModel targetPolyline)
    {
        targetPolyline.movePoint(this.index, this.newX, this.newY);
        return true;
    }

    @Override
    public final void revert(final PolylineModel targetPolyline)
    {
        targetPolyline.movePoint(this.index, (int) this.position.x, (int) this.position.y);
    }
}
