/*
 * Stand-in for ARCore (com.google.ar.core), which is not served here: a device with no camera
 * feed and an AR engine that tracks nothing but its own, unmoving camera. Only the members the
 * app calls.
 */
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.CameraNotAvailableException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Runs between resume and pause; it finds no plane, so its list of trackables stays empty. */
public final class Session {
    private final List<Plane> planes = new ArrayList<>();
    private boolean resumed;
    private int cameraTextureName = -1;

    public Session(final Context context) {
    }

    public void configure(final Config config) {
    }

    public void resume() throws CameraNotAvailableException {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void setCameraTextureName(final int textureName) {
        cameraTextureName = textureName;
    }

    public Frame update() throws CameraNotAvailableException {
        if (cameraTextureName < 0) {
            throw new IllegalStateException("No camera texture set");
        }
        return new Frame(new Camera(resumed ? TrackingState.TRACKING : TrackingState.PAUSED));
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> getAllTrackables(final Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type == Plane.class) {
            found.addAll((List<T>) planes);
        }
        return found;
    }
}
