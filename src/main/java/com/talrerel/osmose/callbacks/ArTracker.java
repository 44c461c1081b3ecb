/*
 * Describes a tracking engine: its camera field of view, frame size, aspect ratio, zoom and
 * tracking flag, plus reset and pause controls.
 */
package com.talrerel.osmose.callbacks;

public interface ArTracker {


    void reset();

    EngineType getEngine();

    void pause();

    float getFovX();

    float getFovY();

    int getWidth();

    int getHeight();

    float getAspectRatio();

    boolean isTracking();

    float getZoom();

    enum EngineType {
        VUFORIA_ENGINE,
        METAIO_ENGINE,
        WIKITUDE_ENGINE,
        ARKIT_ENGINE,
        ARCORE_ENGINE
    }

}
