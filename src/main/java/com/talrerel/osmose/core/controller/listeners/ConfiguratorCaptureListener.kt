package com.talrerel.osmose.core.controller.listeners

/**
 * Told whether AR may be offered while the user takes captures.
 */
interface ConfiguratorCaptureListener {
    fun onARStateChanged(enabled: Boolean)
}
