package com.talrerel.common.observable;

import java.util.ArrayList;
import java.util.List;

/** Keeps the values added until cleared and hands each one to the listeners as it comes. */
public class ObservableList<T> extends CommandStream<T> {
    private final List<T> values = new ArrayList<>();

    public void add(T value) {
        synchronized (values) {
            values.add(value);
        }
        publish(value);
    }

    public void clear() {
        synchronized (values) {
            values.clear();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        clear();
    }
}
