package com.talrerel.osmose.callbacks;

/**
 * Bundles the tracking state, stability monitor, tracker and listener of one AR session.
 */
public interface ArSession {

    TrackingStates getState();

    StabilityMonitor getStability();

    ArTracker getTracker();

    TrackerSink getListener();

}
