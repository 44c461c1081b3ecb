/*
 * A single callback telling implementers that the AR filter settings changed.
 */
package com.talrerel.osmose.core.controller.listeners

interface ConfiguratorSettingsListener {
    fun arFilterSettingsUpdated()
}
