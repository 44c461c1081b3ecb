package com.talrerel.osmose.core.model.enums.application;

/**
 * Directories shared with the user.
 */
public enum ExternalDirectoryType {
    DOWNLOADS,
    DOWNLOADS_GENERAL,
    SCREENSHOTS
}
