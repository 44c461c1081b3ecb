package com.talrerel.common.observable;

/** Receives each value a {@link CommandStream} publishes. */
public interface ValueListener<T> {
    void onChanged(T value);
}
