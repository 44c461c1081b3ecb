package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration

/**
 * The panel holding a chooser's tabs, told by the chooser's controller when the sections of a
 * part are loaded.
 */
interface ChooserContainerListener {
    fun onSectionsReady(configuration: ChooserConfiguration)
}
