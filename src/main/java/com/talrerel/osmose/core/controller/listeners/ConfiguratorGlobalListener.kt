package com.talrerel.osmose.core.controller.listeners

/**
 * Told when the configurator switches its 3D mode, then once the new mode shows.
 */
interface ConfiguratorGlobalListener {
    fun on3DmodeChanged()
    fun on3DmodeDisplayed()
}
