/*
 * A callback with no arguments and no result, run through call.
 */
package com.talrerel.osmose.core.utils.callbacks;

public interface Callback {
    void call();
}
