package com.talrerel.osmose.android.util;

/**
 * The device's network, as the start screen's switch tables (SplashScreenStateSwitchMap) read it.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** The kind of connection the device has. */
    public enum ConnectionType {
        MOBILE_CONNECTION,
        OTHER,
        NO_NETWORK
    }
}
