package signal.filter;

/**
 * A digital filter over a window of samples: subclasses fill the input buffer with the samples and
 * take their results through the output buffer.
 */
public abstract class Filter {
    /** Cutoff frequency, in Hz. */
    public final float cutoffFrequency;
    /** Number of samples in the window. */
    public final int windowSize;
    public RingBuffer inputBuffer;
    public RingBuffer outputBuffer;

    protected Filter(final float cutoffFrequency, final int windowSize) {
        this.cutoffFrequency = cutoffFrequency;
        this.windowSize = windowSize;
    }
}
