package com.talrerel.osmose.android.mensodemo;

/**
 * Build constants of the mensodemo application, as the Android build would generate them.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talrerel.osmose.android.mensodemo";
    /** This build ships the Vuforia marker tracking (a device still needs an Arm processor). */
    public static final boolean IS_VUFORIA_ENABLED = true;

    private BuildConfig() {
    }
}
