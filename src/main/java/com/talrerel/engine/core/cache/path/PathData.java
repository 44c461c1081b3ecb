package com.talrerel.engine.core.cache.path;

import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.util.collections.InnerArray;

/** The sub-paths of a loaded path file, each a list of points. */
public final class PathData {
    public final InnerArray<InnerArray<Vector22>> paths;

    public PathData(InnerArray<InnerArray<Vector22>> paths) {
        this.paths = paths;
    }
}
