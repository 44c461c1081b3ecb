/*
 * Mutable point list of a polyline plus a pixel touch radius for hit-testing. Mutators notify the
 * optional listener after changing points. setZoom and updateRadius recompute the radius that
 * indexOfPoint compares against, and distanceToSegment is a static squared-distance helper.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.polyline;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

public final class PolylineModel implements Disposable {

    public interface Listener {
        void onChanged();
    }

    public final List<Vector2> points;
    public final Listener listener;
    private int radius;
    /**
     * Read only by updateRadius, so a new value takes effect only after updateRadius runs.
     */
    public float scale;
    private float zoom;

    public PolylineModel(final Listener listener) {
        this.points = new ArrayList<>();
        this.listener = listener;
        this.scale = 1;
        this.zoom = 1;
        this.updateRadius();
    }

    public final void setZoom(final float zoom) {
        this.zoom = zoom;
        this.updateRadius();
    }

    // Touch radius in pixels used to hit existing points
    public final void updateRadius() {
        // The cast truncates; e.g. density 2, scale 1 and zoom 1.5 give a radius of 90 pixels.
        radius = (int) (Gdx.graphics.getDensity() * 30 * scale * zoom);
    }

    public final void setPoints(final List<Vector2> newPoints) {
        points.clear();
        points.addAll(newPoints);
        if (listener != null) listener.onChanged();
    }

    public final void insertPoint(final Vector2 point, final int index) {
        points.add(index, point);
        if (listener != null) listener.onChanged();
    }

    private static double squaredDistance(double x1, double y1, double x2, double y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    // Squared distance from the point to the segment p1-p2; when stretchToInfinity is set,
    // the projection on the line is measured against the nearer segment end instead
    public static double distanceToSegment(
            final Vector2 point,
            final Vector2 p1,
            final Vector2 p2,
            final boolean stretchToInfinity
    ) {
        double dis = squaredDistance(p1.x, p1.y, p2.x, p2.y);
        if (!stretchToInfinity && Double.compare(dis, 0) == 0)
            return squaredDistance(point.x, point.y, p1.x, p1.y);
        // t is the projection of the point along p1-p2 as a fraction of its length: 0 at p1, 1 at
        // p2.
        double t = ((point.x - p1.x) * (p2.x - p1.x) + (point.y - p1.y) * (p2.y - p1.y)) / dis;
        if (!stretchToInfinity && t < 0) return squaredDistance(point.x, point.y, p1.x, p1.y);
        if (!stretchToInfinity && t > 1) return squaredDistance(point.x, point.y, p2.x, p2.y);
        Vector2 intersect = new Vector2((float) (p1.x + t * (p2.x - p1.x)), (float) (p1.y + t * (p2.y - p1.y)));
        // E.g. p1 (0,0), p2 (2,0), point (3,1): t is 1.5, so the plain form returns 2 from p2,
        // while the stretched form projects to (3,0) and returns min(9, 1) = 1.
        return stretchToInfinity
                ? Math.min(
                        squaredDistance(p1.x, p1.y, intersect.x, intersect.y),
                        squaredDistance(p2.x, p2.y, intersect.x, intersect.y)
                )
                : squaredDistance(point.x, point.y, intersect.x, intersect.y);
    }

    public final Vector2 removePoint(final int index) {
        Vector2 point = points.remove(index);
        if (listener != null) listener.onChanged();
        return point;
    }

    // Returns -1 when no point lies within the touch radius
    public final int indexOfPoint(Vector2 v) {
        // Returns the first point in list order within range, not the nearest one.
        for (int i = 0; i < points.size(); i++) if (points.get(i).dst(v) <= radius) return i;
        return -1;
    }

    public final Vector2 getPoint(final int index) {
        // An out-of-range index gives null instead of throwing.
        return index < 0 || index >= points.size() ? null : points.get(index);
    }

    public final void movePoint(final int index, final int x, final int y) {
        Vector2 v = getPoint(index);
        if (v == null) return;
        // Updates the stored Vector2 in place, so any other list holding that object sees the
        // move.
        v.set(x, y);
        if (listener != null) listener.onChanged();
    }

    public final List<Vector2> getClosedPoints() {
        final List<Vector2> result = new ArrayList<>(points);
        // E.g. points A, B, C give A, B, C, A, while two or fewer points come back as a plain
        // copy.
        if (result.size() > 2) result.add(result.get(0));
        return result;
    }

    @Override public final void dispose() {
        points.clear();
    }

}
