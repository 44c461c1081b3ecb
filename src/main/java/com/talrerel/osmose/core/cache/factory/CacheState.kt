package com.talrerel.osmose.core.cache.factory

/**
 * How far the catalog cache is filled for a download mode.
 */
enum class CacheState {
    /** No catalog was downloaded. */
    EMPTY,

    /** The data is there, but documents the mode needs are not downloaded yet. */
    MISSING_DOCUMENTS,

    /** The data and the documents the mode needs are there. */
    COMPLETE,
}
