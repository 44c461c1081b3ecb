/*
 * Holds the current tracking phase and orientation state, each mirrored into an ObservableValue
 * that subscribers read as a CommandStream. Both start at SEARCHING and ORIENTATION_ENOUGH. The
 * package-private setters publish only when the value differs from the last one, so observers see
 * changes and never repeats. No distance stream exists; observeDistance returns null.
 */
package com.talrerel.osmose.ar;

import com.talrerel.osmose.callbacks.TrackingStates;
import com.talrerel.common.observable.CommandStream;
import com.talrerel.common.observable.ObservableValue;

public final class TrackingStatus implements TrackingStates
{
    private final ObservableValue<OrientationState> orientationStates;
    private final ObservableValue<TrackingPhase> trackingStates;
    private TrackingStates.TrackingPhase trackingState = TrackingStates.TrackingPhase.SEARCHING;
    private TrackingStates.OrientationState orientationState = TrackingStates.OrientationState.ORIENTATION_ENOUGH;

    TrackingStatus()
    {
        orientationStates = new ObservableValue<>(OrientationState.ORIENTATION_ENOUGH);
        trackingStates = new ObservableValue<>(TrackingPhase.SEARCHING);
    }

    final void setTrackingState(final TrackingStates.TrackingPhase state)
    {
        // Enum values are compared by identity, so setting the same phase again publishes nothing.
        if (state != trackingState)
        {
            // The observable is set before the field is updated.
            trackingStates.set(state);
            trackingState = state;
        }
    }

    final void setOrientationState(final TrackingStates.OrientationState state)
    {
        if (!state.equals(orientationState))
        {
            orientationStates.set(state);
            orientationState = state;
        }
    }

    @Override
    public final CommandStream<OrientationState> observeOrientation()
    {
        return orientationStates;
    }

    @Override
    public final CommandStream<TrackingPhase> observePhase()
    {
        return trackingStates;
    }

    @Override
    public final CommandStream<DistanceState> observeDistance()
    {
        return null;
    }
}
