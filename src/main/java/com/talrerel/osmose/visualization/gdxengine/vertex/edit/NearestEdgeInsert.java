/*
 * Undoable insertion of a vertex at the constructor position. For an open polyline, or a closed
 * one with fewer than three points, the vertex is appended at the end. Otherwise it goes on the
 * edge nearest the position, where edge i runs to i+1 and the last edge wraps back to the first
 * point. The insert index is that edge's end point j, and revert removes the vertex at the
 * recorded index.
 */
package com.talrerel.osmose.visualization.gdxengine.vertex.edit;

import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineModel;

import java.util.ArrayList;
import java.util.List;

public final class NearestEdgeInsert extends VertexOperation {

    private final boolean closed;
    private int edgeIndex;

    public NearestEdgeInsert(int x, int y, boolean closed)
    {
        super(x, y);

        this.closed = closed;
    }

    @Override
    public final boolean apply(PolylineModel targetPolyline)
    {
        // The default is to append, for example at index 2 when there are two points.
        int targetIndex = targetPolyline.points.size();
        if (this.closed && targetPolyline.points.size() >= 3)
        {
            Double minDist = Double.MAX_VALUE;
            List<Integer> foundEdges = new ArrayList<>();

            // Find the edge with the closest distance.
            for (int i = 0; i < targetPolyline.points.size(); ++i) {
                // This wraps the last edge. With 4 points, i=3 gives j=0, and inserting at 0 in a
                // closed loop lies between points 3 and 0.
                int j = (i + 1) % targetPolyline.points.size();
                final Double dist = PolylineModel.distanceToSegment(this.position,
                        targetPolyline.points.get(i),
                        targetPolyline.points.get(j), false);
                // A strictly smaller distance starts a new tie list, and an exactly equal Double
                // is added to the current list.
                if (dist < minDist)
                {
                    foundEdges.clear();
                    foundEdges.add(j);
                    minDist = dist;
                }
                else if (dist.equals(minDist))
                {
                    foundEdges.add(j);
                }
            }

            // In case of ties, keep the edge with the smallest value of the second measure
            if (!foundEdges.isEmpty())
            {
                if (foundEdges.size() == 1)
                {
                    targetIndex = foundEdges.get(0);
                }
                else
                {
                    // Ties are broken by a second call with the flag set to true, which the code
                    // names angle. The lowest value wins, and among equal values the first edge in
                    // the list is kept.
                    Double bestAngle = Double.MAX_VALUE;
                    int bestIndex = -1;
                    for (int i = 0; i < foundEdges.size(); ++i) {
                        final int j = foundEdges.get(i);
                        // k is j-1 wrapped to stay non-negative. For j=0 with 4 points, (-1 % 4 +
                        // 4) % 4 = 3, so this is the same edge k to j found above.
                        final int k = ((j - 1) % targetPolyline.points.size() + targetPolyline.points.size()) %
                                targetPolyline.points.size();
                        final Double angle = PolylineModel.distanceToSegment(this.position, targetPolyline.points.get(k),
                                targetPolyline.points.get(j), true);
                        if (angle < bestAngle)
                        {
                            bestIndex = foundEdges.get(i);
                            bestAngle = angle;
                        }
                    }
                    // bestIndex stays -1 only when no value is below MAX_VALUE, and then the
                    // append index is kept.
                    if (bestIndex >= 0)
                    {
                        targetIndex = bestIndex;
                    }
                }
            }
        }

        targetPolyline.insertPoint(this.position, targetIndex);
        // The index is stored for revert, which expects the vertex to still be at that index.
        this.edgeIndex = targetIndex;

        return true;
    }

    @Override
    public final void revert(PolylineModel targetPolyline)
    {
        targetPolyline.removePoint(this.edgeIndex);
    }
}
