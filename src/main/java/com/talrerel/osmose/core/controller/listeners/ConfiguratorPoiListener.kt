package com.talrerel.osmose.core.controller.listeners

/**
 * Told when the points of information or of configuration are switched on or off in the 3D view.
 */
interface ConfiguratorPoiListener {
    fun onPointOfInformationEnabled(enabled: Boolean)

    fun onPointOfConfigurationEnabled(enabled: Boolean)
}
