package com.talrerel.osmose.core.model.enums.api;

/**
 * Which content server the app reads its catalog from.
 */
public enum ApiMode {
    TALREREL,
    HOME_BY_ME
}
