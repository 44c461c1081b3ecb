package com.talrerel.common.observable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream of values that its listeners receive in the order they subscribed. Listeners may be
 * added and removed while a value is being delivered.
 */
public abstract class CommandStream<T> {
    private final CopyOnWriteArrayList<ValueListener<T>> listeners = new CopyOnWriteArrayList<>();

    public Subscription subscribe(final ValueListener<T> listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    protected final void publish(T value) {
        for (ValueListener<T> listener : listeners) {
            listener.onChanged(value);
        }
    }

    /** Drops every listener. */
    public void dispose() {
        listeners.clear();
    }
}
