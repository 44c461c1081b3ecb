package com.talrerel.core.graphics.math.vector;

/**
 * Base for float vectors whose scaling operations mutate the receiver and return it, so calls can
 * be chained.
 */
public abstract class Vector<T extends Vector> {
    public abstract float lengthSquared();

    public abstract T scale(float sc);

    public abstract float distanceSquared(T b);

    /** Scales this vector so that its squared length becomes the given value. */
    public final T withLengthSquared(float lengthSquared) {
        // A zero-length vector gives a division by zero here, and every component becomes NaN.
        return scale((float) Math.sqrt(lengthSquared / lengthSquared()));
    }

    public final float distance(T b) {
        return (float) Math.sqrt(distanceSquared(b));
    }
}
