package com.talrerel.osmose.core.tools;

import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

/**
 * A pair of two values its holder may set again (first, second), equal when both values are
 * equal. {@link com.talrerel.osmose.core.util.Pair2} is the immutable one.
 */
public class Pair<A, B> implements Serializable {
    public A first;
    public B second;

    public Pair(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    /** First value, for Kotlin destructuring. */
    public final A component1() {
        return first;
    }

    public final B component2() {
        return second;
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> pair = (Pair<?, ?>) other;
        return ObjectUtils.equal(first, pair.first) && ObjectUtils.equal(second, pair.second);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(ObjectUtils.hash(0, first), second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
