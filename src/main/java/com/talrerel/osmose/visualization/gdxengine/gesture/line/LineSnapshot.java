/*
 * Serializable record of a line's name and point list.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.line;

import com.badlogic.gdx.math.Vector2;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public final class LineSnapshot implements Serializable {

    public final String name;

    public final List<Vector2> points;

    public LineSnapshot(final List<Vector2> points, final String name) {
        // Copies the list, so adds or removals on the source leave the snapshot unchanged, though
        // the Vector2 objects are shared.
        this.points = Lists.newArrayList(points);
        this.name = name;
    }
}
