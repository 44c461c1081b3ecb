/*
 * Callback that EditHistory feeds with the current point list and the edit actions available at
 * that moment.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.polyline;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

public interface PolylineHandler {

    void setPoints(final List<Vector2> points);

    void applyActions(final Action... actions);

    enum Action {
        CLEAR_ALL,
        UNDO,
        REDO,
        VALIDATE
    }
}
