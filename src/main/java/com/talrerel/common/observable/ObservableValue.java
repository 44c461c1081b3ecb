package com.talrerel.common.observable;

/** Holds the last value set and hands each new one to the listeners. */
public class ObservableValue<T> extends CommandStream<T> {
    private T value;

    public ObservableValue() {
    }

    public ObservableValue(T value) {
        this.value = value;
    }

    public void set(T value) {
        this.value = value;
        publish(value);
    }

    /** Forgets the value without telling the listeners. */
    public void clear() {
        value = null;
    }

    @Override
    public void dispose() {
        super.dispose();
        value = null;
    }
}
