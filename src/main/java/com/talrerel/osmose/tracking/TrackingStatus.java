package com.talrerel.osmose.tracking;

import com.talrerel.common.observable.ObservableValue;
import com.talrerel.osmose.callbacks.TrackingStates.TrackingLevel;
import com.talrerel.osmose.ar.tracking.frame.MarkerTypeMapper;

/** Tracking level derived from the detected marker. */
public final class TrackingStatus {
  private final ObservableValue<TrackingLevel> statusObservable;
  TrackingLevel status = TrackingLevel.UNTRACKED;

  public TrackingStatus() {
    // The observable starts at UNTRACKED, matching the initial field.
    this.statusObservable = new ObservableValue<TrackingLevel>(status);
  }

  /** Updates internal state based on marker info. Called after each tracking cycle. */
  public final void setStatusFromMarker(int marker) {
    TrackingLevel simplifiedMarker = MarkerTypeMapper.createSimplifedMarkerFromInt(marker);
    // Observers are notified only when the level changes, not on every frame.
    if (status != simplifiedMarker) {
      this.status = simplifiedMarker;
      this.statusObservable.set(status);
    }
  }
}
