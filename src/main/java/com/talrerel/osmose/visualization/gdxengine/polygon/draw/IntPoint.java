/*
 * Immutable, serializable pair of integer coordinates that reports a placed point.
 */
package com.talrerel.osmose.visualization.gdxengine.polygon.draw;

import java.io.Serializable;

public final class IntPoint implements Serializable {

    public final int x;
    public final int y;

    public IntPoint(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
}
