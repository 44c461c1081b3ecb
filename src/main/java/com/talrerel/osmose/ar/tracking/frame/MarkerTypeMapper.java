package com.talrerel.osmose.ar.tracking.frame;

import com.talrerel.osmose.callbacks.TrackingStates.TrackingLevel;

/** Maps the status code a tracker gives a marker to a tracking level. */
public final class MarkerTypeMapper {
    /** No marker, or a marker the tracker lost. */
    public static final int STATUS_NONE = 0;
    /** Marker found on this frame. */
    public static final int STATUS_DETECTED = 2;
    /** Marker followed from earlier frames. */
    public static final int STATUS_TRACKED = 3;
    /** Marker out of sight, its pose extrapolated from the environment. */
    public static final int STATUS_EXTENDED_TRACKED = 4;

    private MarkerTypeMapper() {
    }

    public static TrackingLevel createSimplifedMarkerFromInt(final int marker) {
        switch (marker) {
            case STATUS_DETECTED:
            case STATUS_TRACKED:
                return TrackingLevel.TRACKED;
            case STATUS_EXTENDED_TRACKED:
                return TrackingLevel.EXTENDED_TRACKED;
            default:
                return TrackingLevel.UNTRACKED;
        }
    }
}
