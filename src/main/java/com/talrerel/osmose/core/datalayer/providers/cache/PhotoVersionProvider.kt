package com.talrerel.osmose.core.datalayer.providers.cache

/**
 * Reads the versions of the catalog's photos (one per language and orientation).
 */
interface PhotoVersionProvider {
    /** One version of a photo, for the screens of its orientation. */
    class PhotoVersion(val orientation: String?)
}
