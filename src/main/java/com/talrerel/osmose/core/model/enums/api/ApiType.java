package com.talrerel.osmose.core.model.enums.api;

/**
 * The kinds of content calls: the app's own content server, and the HomeByMe catalog calls.
 */
public enum ApiType {
    TALREREL,
    HBM_CATEGORIES,
    HBM_CATEGORIES_TRANSLATIONS,
    HBM_FURNITURES,
    HBM_FURNITURES_END;

    /** Per call index, the progress steps of the calls of this type, set when its last call is added. */
    private final java.util.Map<Integer, Integer> preCalculatedSteps = new java.util.HashMap<>();

    /** The progress steps the calls of this type count for together. */
    public int uiSteps() {
        return 1;
    }

    public java.util.Map<Integer, Integer> preCalculatedSteps() {
        return preCalculatedSteps;
    }
}
