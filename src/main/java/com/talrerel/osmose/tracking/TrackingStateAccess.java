/*
 * Read-only view over a TrackingStateBundle that exposes its phase, distance and orientation
 * streams by returning the bundle's fields directly. It also owns the TrackingStatus that
 * BaseTracker updates each frame.
 */
package com.talrerel.osmose.tracking;

import com.talrerel.common.observable.CommandStream;
import com.talrerel.osmose.callbacks.TrackingStates;

/**
 * Exposes the observable tracking states.
 */
public final class TrackingStateAccess implements TrackingStates {
  /**
   * Package-visible so BaseTracker can read and update the level directly.
   */
  final TrackingStatus status = new TrackingStatus();
  private final TrackingStateBundle state;

  public TrackingStateAccess(final TrackingStateBundle state) {
    this.state = state;
  }

  @Override
  public CommandStream<TrackingPhase> observePhase() {
    // The field read throws NullPointerException only when state is null, in which case null is
    // returned; the same holds for the two methods below.
    try {
      return state.phaseObservable;
    } catch (NullPointerException e) {
      return null;
    }
  }

  @Override
  public CommandStream<DistanceState> observeDistance() {
    try {
      return state.distanceObservable;
    } catch (NullPointerException e) {
      return null;
    }
  }

  @Override
  public CommandStream<OrientationState> observeOrientation() {
    try {
      return state.orientationObservable;
    } catch (NullPointerException e) {
      return null;
    }
  }
}
