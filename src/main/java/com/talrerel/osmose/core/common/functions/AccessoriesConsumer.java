/*
 * A callback taking two values of two types and returning nothing.
 */
package com.talrerel.osmose.core.common.functions;

public interface AccessoriesConsumer<T, U> {
    void accept(T first, U second);
}
