/*
 * Stand-in for ARCore (com.google.ar.core), which is not served here: a device with no camera
 * feed and an AR engine that tracks nothing but its own, unmoving camera. Only the members the
 * app calls.
 */
package com.google.ar.core;

public final class Plane {
    public enum Type {
        HORIZONTAL_UPWARD_FACING,
        HORIZONTAL_DOWNWARD_FACING,
        VERTICAL
    }

    private final Type type;
    private final Pose centerPose;
    private final TrackingState trackingState;

    Plane(final Type type, final Pose centerPose, final TrackingState trackingState) {
        this.type = type;
        this.centerPose = centerPose;
        this.trackingState = trackingState;
    }

    public Type getType() {
        return type;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public Anchor createAnchor(final Pose pose) {
        return new Anchor(pose);
    }
}
