package com.talrerel.osmose.android.vuforia;

/** The app's side of the Vuforia session's life cycle. */
public interface VuforiaStateListener {
    void vuforiaStarted();

    void vuforiaWillPause();

    void vuforiaWillResume();
}
