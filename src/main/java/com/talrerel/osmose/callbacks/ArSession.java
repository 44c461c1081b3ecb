/*
 * Groups an AR session's tracking states, stability, tracker and event sink behind four getters.
 */
package com.talrerel.osmose.callbacks;

public interface ArSession {

    TrackingStates getState();

    ArSession2 getStability();

    ArTracker getTracker();

    TrackerSink getListener();

}
