package com.talrerel.osmose.core.controller.listeners

import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.model.objects.server.Accessory

/**
 * Receives the configurator's news for the part chooser: its sections, the loading of a chosen
 * item, the shades of an accessory.
 */
interface ConfiguratorConfigurationListener {
    fun onSectionsReady(configuration: ChooserConfiguration)
    fun onItemLoadingStateChanged(newProgress: ConfiguratorState.ItemLoadingProgress)
    fun displayShadesForAccessory(accessory: Accessory)
    fun updateShadesForAccessory(accessory: Accessory)
    fun refreshPartSelection()
    fun refreshProductRangeMenu()
}
