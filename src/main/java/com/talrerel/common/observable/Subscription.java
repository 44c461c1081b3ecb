package com.talrerel.common.observable;

/** Handle of a listener added to a {@link CommandStream}; cancel removes it. */
public interface Subscription {
    void cancel();
}
