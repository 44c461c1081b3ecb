package com.talrerel.osmose.callbacks;

/**
 * Life cycle of an AR session, driven by the screen that shows it.
 */
public interface ArSession2 {

    void createSession();

    void resumeSession();

    void pauseSession();

    void disposeResources();

    void onFrameStart();

    void onFrameEnd();

}
