package com.talrerel.osmose.vuforia.session;

/** Life-cycle callbacks the Vuforia session sends while it starts, pauses and resumes. */
public interface ARStateListener {
    void vuforiaStarted();

    void vuforiaWillPause();

    void vuforiaWillResume();
}
