/*
 * Stand-in for the Vuforia session: the Vuforia engine, its marker tracking and its licence
 * service are not served here. Vuforia checks the licence key when the session is set up; with no
 * licence service to check it against, the stand-in refuses every key there, so the app takes
 * its error path and no session runs unlicensed, nor starts (the state listener is never
 * called). Only the members the app calls.
 */
package com.talrerel.osmose.vuforia.session;

import com.talrerel.osmose.ar.tracking.frame.CameraInfo;
import com.talrerel.osmose.ar.tracking.frame.FrameData;
import com.talrerel.osmose.ar.tracking.frame.ViewportBounds;
import com.talrerel.osmose.ar.tracking.frame.ViewportSize;
import com.talrerel.osmose.sensors.SensorDataListener;
import com.talrerel.osmose.sensors.SensorProvider;
import com.talrerel.osmose.tracking.BaseTracker;

public final class VuforiaSession extends BaseTracker {
    private final String licenseKey;

    public VuforiaSession(final ARStateListener stateListener, final String targetsFile, final String licenseKey) {
        super(targetsFile);
        this.licenseKey = licenseKey;
    }

    @Override
    public void createSession() {
        throw new IllegalStateException("Vuforia could not check the licence key '" + licenseKey + "'");
    }

    @Override
    public void reset() {
    }

    @Override
    public void setCounter(final int value) {
    }

    @Override
    public void setActivity(final Object activity) {
    }

    @Override
    protected void fillFrameData(final FrameData data) {
    }

    @Override
    protected void fillCameraInfo(final CameraInfo info) {
    }

    @Override
    protected void fillViewportBounds(final ViewportBounds global) {
    }

    @Override
    protected void fillViewportSize(final ViewportSize size) {
    }

    @Override
    protected SensorProvider createSensorProvider(final SensorDataListener listener,
                                                  final SensorDataListener.SensorType... types) {
        throw new IllegalStateException("No Vuforia session runs");
    }

    @Override
    protected boolean isCameraReady() {
        return false;
    }

    @Override
    protected boolean isTracked() {
        return false;
    }

    @Override
    protected boolean isExtendedTracked() {
        return false;
    }

    @Override
    protected boolean startInitializing() {
        return false;
    }

    @Override
    protected boolean startSearch() {
        return false;
    }
}
