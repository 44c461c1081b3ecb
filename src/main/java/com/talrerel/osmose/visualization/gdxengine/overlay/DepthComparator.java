/*
 * Orders Furniture2 objects by the dot product of each position with viewDirection, placing the
 * larger projection first, so a sort yields descending order along that vector.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;

import java.util.Comparator;

/**
 * Raw Comparator: both arguments are cast to Furniture2, so any other type throws
 * ClassCastException.
 */
public final class DepthComparator implements Comparator {
    private final Vector3 viewDirection;

    public DepthComparator() {
        this.viewDirection = new Vector3();
    }

    @Override
    public final int compare(final Object o, final Object o2) {
        // Ties return 0, so the comparator contract holds.
        if (((Furniture2)o).getPosition().dot(this.viewDirection) > ((Furniture2)o2).getPosition().dot(this.viewDirection)) {
            return -1;
        }
        if (((Furniture2)o).getPosition().dot(this.viewDirection) == ((Furniture2)o2).getPosition().dot(this.viewDirection)) {
            return 0;
        }
        return 1;
    }
}
