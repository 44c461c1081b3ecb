package signal.filter;

import java.util.NoSuchElementException;

/**
 * First-in first-out buffer of float samples with a fixed capacity: adding to a full buffer drops
 * the oldest sample. get(0) is the oldest sample held.
 */
public final class RingBuffer {
    private static final int DEFAULT_CAPACITY = 16;

    private final float[] data;
    private int head;
    private int count;

    public RingBuffer(final Class<?> type) {
        this(type, DEFAULT_CAPACITY);
    }

    public RingBuffer(final Class<?> type, final int capacity) {
        if (type != float.class) {
            throw new IllegalArgumentException("Only float samples are buffered, not " + type);
        }
        data = new float[capacity];
    }

    public void add(final float value) {
        if (count == data.length) {
            data[head] = value;
            head = (head + 1) % data.length;
        } else {
            data[(head + count) % data.length] = value;
            count++;
        }
    }

    public float get(final int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("index " + index + " of " + count);
        }
        return data[(head + index) % data.length];
    }

    /** Removes and returns the oldest sample. */
    public float remove() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        final float value = data[head];
        head = (head + 1) % data.length;
        count--;
        return value;
    }

    public int size() {
        return count;
    }
}
