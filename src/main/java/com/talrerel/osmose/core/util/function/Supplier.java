/*
 * A callback that produces a value from call, which takes no arguments.
 */
package com.talrerel.osmose.core.util.function;

public interface Supplier<T> {
    T call();
}
