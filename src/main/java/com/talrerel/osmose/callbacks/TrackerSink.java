/*
 * Accepts tracking status, phase, activity object and named metric, gauge and timing values
 * through setters, plus a single counter value and an enabled flag.
 */
package com.talrerel.osmose.callbacks;

public interface TrackerSink {

    void setStatus(final int status);

    void setPhase(final ArFrameListener phase);

    void setActivity(final Object activity);

    void setMetric(final String key,
                   final double value);

    void setCounter(final int value);

    void setGauge(final String value,
                  final double threshold);

    void setTiming(final String key,
                   final double time);

    boolean isEnabled();

}
