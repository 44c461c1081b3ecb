/*
 * A callback that takes one value and returns nothing.
 */
package com.talrerel.osmose.core.tools.interfaces;

public interface Action1<T> {
    void call(T value);
}
