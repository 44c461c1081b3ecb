package com.talrerel.osmose.core.tools;

import com.talrerel.osmose.core.util.Pair2;

/**
 * The pair under its short name; the same type as {@link Pair2}.
 */
public class Pair<A, B> extends Pair2<A, B> {
    public Pair(final A first, final B second) {
        super(first, second);
    }
}
