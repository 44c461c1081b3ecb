/*
 * Stand-in for ARCore (com.google.ar.core), which is not served here: a device with no camera
 * feed and an AR engine that tracks nothing but its own, unmoving camera. Only the members the
 * app calls.
 */
package com.google.ar.core;

/** Light of a frame; with no camera image there is nothing to estimate it from. */
public final class LightEstimate {
    public enum State {
        NOT_VALID,
        VALID
    }

    public State getState() {
        return State.NOT_VALID;
    }

    public float getPixelIntensity() {
        return 0f;
    }
}
