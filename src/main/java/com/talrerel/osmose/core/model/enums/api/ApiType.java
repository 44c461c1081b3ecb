package com.talrerel.osmose.core.model.enums.api;

/**
 * The kinds of content calls: the app's own content server, and the HomeByMe catalog calls.
 */
public enum ApiType {
    TALREREL,
    HBM_CATEGORIES,
    HBM_CATEGORIES_TRANSLATIONS,
    HBM_FURNITURES,
    HBM_FURNITURES_END
}
