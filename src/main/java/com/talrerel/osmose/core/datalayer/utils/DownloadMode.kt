package com.talrerel.osmose.core.datalayer.utils

/**
 * Which documents a catalog download fetches: all of them, or only the required ones, alone or with
 * the photos or the minimal data.
 */
enum class DownloadMode {
    ALL,
    REQUIRED,
    REQUIRED_WITH_MINIMAL_DATA,
    REQUIRED_WITH_PHOTOS,
}
