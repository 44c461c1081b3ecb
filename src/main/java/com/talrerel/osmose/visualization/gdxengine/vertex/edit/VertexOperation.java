/*
 * Base for polyline edits: subclasses change a PolylineModel in apply and may undo that in revert,
 * which does nothing by default. position holds the operation's coordinates, defaulting to (0, 0).
 */
package com.talrerel.osmose.visualization.gdxengine.vertex.edit;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineModel;

public abstract class VertexOperation {

    protected Vector2 position;

    public VertexOperation()
    {
        this(0, 0);
    }
    public VertexOperation(int x, int y)
    {
        this.position = new Vector2(x, y);
    }

    public abstract boolean apply(PolylineModel targetPolyline);

    public void revert(PolylineModel targetPolyline) {
    }

}
