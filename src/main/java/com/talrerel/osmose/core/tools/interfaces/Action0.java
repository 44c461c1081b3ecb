/*
 * A callback that takes no arguments and returns nothing.
 */
package com.talrerel.osmose.core.tools.interfaces;

public interface Action0 {
    void call();
}
