/*
 * Immutable, serializable pair whose equality and hash come from both values through the null-safe
 * helpers of ObjectUtils.
 */
package com.talrerel.osmose.core.util;

import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

/**
 * Immutable pair of two values, equal when both values are equal.
 */
public class Pair2<A, B> implements Serializable {
    public final A a;
    public final B b;
    /**
     * first and second hold the same references as a and b, so both names always read the same
     * values.
     */
    public final A first;
    public final B second;

    public Pair2(final A a, final B b) {
        this.a = a;
        this.b = b;
        this.first = a;
        this.second = b;
    }

    public final A a() {
        return a;
    }

    public final B b() {
        return b;
    }

    /** First value, for Kotlin destructuring. */
    public final A component1() {
        return a;
    }

    public final B component2() {
        return b;
    }

    @Override
    public boolean equals(final Object other) {
        // Any Pair2 can match, whatever its type arguments, because only the values are compared.
        if (!(other instanceof Pair2)) {
            return false;
        }
        final Pair2<?, ?> pair = (Pair2<?, ?>) other;
        return ObjectUtils.equal(a, pair.a) && ObjectUtils.equal(b, pair.b);
    }

    @Override
    public int hashCode() {
        // Gives 31 * hash(a) + hash(b), with null counting 0; for example, hashes 1 and 2 give 33.
        return ObjectUtils.hash(ObjectUtils.hash(0, a), b);
    }

    @Override
    public String toString() {
        // Null values print as "null", for example "(null, 2)".
        return "(" + a + ", " + b + ")";
    }
}
