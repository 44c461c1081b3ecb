package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;

import java.io.Serializable;

/**
 * What the user changed on a placed part: whether its shades are drawn opaque and rotated.
 */
public class InstanceState implements Serializable, Comparable<InstanceState> {
    private boolean opaque;
    private boolean rotated;

    public final boolean isOpaque() {
        return opaque;
    }

    public final boolean isRotated() {
        return rotated;
    }

    /**
     * Takes the user's choices where the part's styles let the user choose (ACTIVABLE); an
     * ACTIVATED style forces the choice on and a DEACTIVATED one forces it off.
     */
    public final void loadUserModifications(final InstanceState userState,
                                            final ShadeOpacityStyle opacityStyle,
                                            final ShadeRotationStyle rotationStyle) {
        switch (opacityStyle) {
            case ACTIVATED:
                opaque = true;
                break;
            case ACTIVABLE:
                opaque = userState.opaque;
                break;
            default:
                opaque = false;
                break;
        }
        switch (rotationStyle) {
            case ACTIVATED:
                rotated = true;
                break;
            case ACTIVABLE:
                rotated = userState.rotated;
                break;
            default:
                rotated = false;
                break;
        }
    }

    @Override
    public int compareTo(final InstanceState other) {
        final int compare = Boolean.compare(opaque, other.opaque);
        return compare != 0 ? compare : Boolean.compare(rotated, other.rotated);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof InstanceState
                && ((InstanceState) other).opaque == opaque
                && ((InstanceState) other).rotated == rotated;
    }

    @Override
    public int hashCode() {
        return (opaque ? 1 : 0) + (rotated ? 2 : 0);
    }
}
