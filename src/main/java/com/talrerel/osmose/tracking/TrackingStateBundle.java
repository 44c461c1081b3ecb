/*
 * Keeps the tracker's latest phase, distance, orientation and stability states, and its measured
 * angles and distance. The phase, distance and orientation setters compare against the stored
 * state and set the matching observable only on a change, so repeated equal values publish
 * nothing. Stability and the distance value are only stored.
 */
package com.talrerel.osmose.tracking;

import com.talrerel.common.observable.ObservableValue;
import com.talrerel.osmose.callbacks.TrackingStates.DistanceState;
import com.talrerel.osmose.callbacks.TrackingStates.OrientationState;
import com.talrerel.osmose.callbacks.TrackingStates.StabilityState;
import com.talrerel.osmose.callbacks.TrackingStates.TrackingPhase;

/**
 * The tracker's current phase, stability, distance and orientation, the phase, distance and
 * orientation published only when they change, with the measured angles and distance.
 */
public final class TrackingStateBundle {
    /**
     * Each starting value matches the starting value of its plain field below.
     */
    final ObservableValue<TrackingPhase> phaseObservable = new ObservableValue<>(TrackingPhase.SEARCHING);
    final ObservableValue<DistanceState> distanceObservable = new ObservableValue<>(DistanceState.DISTANCE_NOT_ENOUGH);
    final ObservableValue<OrientationState> orientationObservable = new ObservableValue<>(OrientationState.ORIENTATION_NOT_ENOUGH);
    final ObservableValue<Float> orientationAngleObservable = new ObservableValue<>(0f);
    final ObservableValue<Float> stabilityAngleObservable = new ObservableValue<>(0f);

    /**
     * These start equal to the observables' values, so a first setPhase(SEARCHING) publishes
     * nothing.
     */
    TrackingPhase phase = TrackingPhase.SEARCHING;
    DistanceState distance = DistanceState.DISTANCE_NOT_ENOUGH;
    OrientationState orientation = OrientationState.ORIENTATION_NOT_ENOUGH;
    StabilityState stability = StabilityState.STABILITY_UNSTABLE;
    float orientationAngle;
    float lastOrientationAngle;
    float lastStabilityAngle;
    float distanceValue;

    void setPhase(final TrackingPhase phase) {
        // The field is updated before the observable is set, so it already holds the new phase at
        // that point.
        if (phase != this.phase) {
            this.phase = phase;
            phaseObservable.set(phase);
        }
    }

    void setDistanceState(final DistanceState distance) {
        if (distance != this.distance) {
            this.distance = distance;
            distanceObservable.set(distance);
        }
    }

    void setOrientationState(final OrientationState orientation) {
        if (orientation != this.orientation) {
            this.orientation = orientation;
            orientationObservable.set(orientation);
        }
    }

    /**
     * Unlike the other states, stability has no observable, so it is stored even when unchanged.
     */
    void setStabilityState(final StabilityState stability) {
        this.stability = stability;
    }

    void setDistance(final float distance) {
        distanceValue = distance;
    }
}
