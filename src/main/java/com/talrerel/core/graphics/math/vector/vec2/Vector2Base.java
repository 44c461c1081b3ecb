/*
 * Adds a dot product with raw components and a two-component setter to the vector contract.
 */
package com.talrerel.core.graphics.math.vector.vec2;

import com.talrerel.core.graphics.math.vector.Vector;

public abstract class Vector2Base<C extends Vector2Base<C>> extends Vector<C> {
    public abstract float dot(float otherX, float otherY);

    public abstract C set(float x, float y);
}
