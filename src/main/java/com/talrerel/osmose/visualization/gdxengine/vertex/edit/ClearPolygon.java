/*
 * Undoable operation that empties a polyline and keeps a snapshot of its points so that revert can
 * restore them.
 */
package com.talrerel.osmose.visualization.gdxengine.vertex.edit;

import com.badlogic.gdx.math.Vector2;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineModel;

import java.util.ArrayList;
import java.util.List;

public final class ClearPolygon extends VertexOperation {

    private final List<Vector2> savedPoints;

    public ClearPolygon()
    {
        this.savedPoints = new ArrayList<>(10);
    }

    @Override
    public final boolean apply(PolylineModel targetPolyline)
    {
        // The snapshot is replaced on every apply, so revert restores only the state from before
        // the most recent apply.
        this.savedPoints.clear();
        this.savedPoints.addAll(targetPolyline.points);

        targetPolyline.points.clear();
        // The list is cleared directly, so the change is reported here; with no listener, nothing
        // is notified.
        if (targetPolyline.listener != null)
        {
            targetPolyline.listener.onChanged();
        }
        return true;
    }

    @Override
    public final void revert(PolylineModel targetPolyline)
    {
        targetPolyline.setPoints(this.savedPoints);
    }
}
