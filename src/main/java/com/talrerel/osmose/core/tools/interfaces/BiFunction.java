/*
 * A function from two values to a result, through apply.
 */
package com.talrerel.osmose.core.tools.interfaces;

public interface BiFunction<T, U, R> {
    R apply(T first, U second);
}
