/*
 * Four-component base that adds nothing to the generic vector contract.
 */
package com.talrerel.core.graphics.math.vector.vec4;

import com.talrerel.core.graphics.math.vector.Vector;

public abstract class Vector4Base<C extends Vector4Base> extends Vector<C> {
}
