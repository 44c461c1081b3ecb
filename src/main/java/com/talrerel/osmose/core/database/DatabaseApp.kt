package com.talrerel.osmose.core.database

/**
 * Application data the database needs, supplied by the platform.
 */
interface DatabaseApp {
    /**
     * Whether the catalog was already downloaded once on this device.
     */
    val isDownloaded: Boolean
}
