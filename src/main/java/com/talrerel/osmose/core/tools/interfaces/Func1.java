/*
 * A function from one value to a result, through call.
 */
package com.talrerel.osmose.core.tools.interfaces;

public interface Func1<T, R> {
    R call(T value);
}
