/*
 * Adds a setter taking three float components to the generic vector contract.
 */
package com.talrerel.core.graphics.math.vector.vec3;

import com.talrerel.core.graphics.math.vector.Vector;

public abstract class Vector3Base<C extends Vector3Base<C>> extends Vector<C> {
    public abstract C set(float x, float y, float z);
}
