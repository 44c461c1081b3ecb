package com.talrerel.osmose.core.database

/**
 * Application data the database needs, supplied by the platform.
 */
interface DatabaseApp {
    /**
     * Whether the catalog was already downloaded once on this device.
     */
    val isDownloaded: Boolean

    /**
     * Whether the download reads each endpoint from the files the server's jsons list names,
     * instead of asking each endpoint for its changes.
     */
    fun useServerDiff(): Boolean
}
