/*
 * Publishes tracking phase, distance and orientation as command streams, and declares the enums
 * those streams and related code use.
 */
package com.talrerel.osmose.callbacks;

import com.talrerel.common.observable.CommandStream;

public interface TrackingStates {

    CommandStream<TrackingPhase> observePhase();

    CommandStream<DistanceState> observeDistance();

    CommandStream<OrientationState> observeOrientation();

    /**
     * TrackingLevel is not the element type of any of the three streams declared here.
     */
    enum TrackingLevel {
        UNTRACKED,
        TRACKED,
        EXTENDED_TRACKED,
    }

    enum TrackingPhase {
        SEARCHING,
        INITIALIZING,
        TRACKING
    }

    /**
     * No stream here carries StabilityState.
     */
    enum StabilityState {
        STABILITY_UNSTABLE,
        STABILITY_STABLE
    }

    enum DistanceState {
        DISTANCE_NOT_ENOUGH,
        DISTANCE_ENOUGH
    }

    enum OrientationState {
        ORIENTATION_NOT_ENOUGH,
        ORIENTATION_ENOUGH
    }

}
