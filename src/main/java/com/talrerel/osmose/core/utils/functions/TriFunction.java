/*
 * A function of three arguments of their own types, returning an R.
 */
package com.talrerel.osmose.core.utils.functions;

public interface TriFunction<T, U, V, R> {
    R apply(T first, U second, V third);
}
