/*
 * A callback that takes two values; TalrerelJsonWriter passes a nested writer and a value.
 */
package com.talrerel.osmose.core.tools.interfaces;

public interface Action2<T, U> {
    void call(T first, U second);
}
