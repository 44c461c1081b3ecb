package com.talrerel.osmose.core.model.enums.application;

/**
 * The app's private directories.
 */
public enum DirectoryType {
    CACHE,
    USER_CAPTURE,
    USER_CAPTURE_MASK,
    PROJECT_SCREENSHOT
}
