package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper

/**
 * The controller of a chooser panel (accessories, shades or themes): holds what its navigation and
 * content screens show.
 */
interface ChooserController {
    fun data(): ChooserData

    /** The chooser's content: its sections, in the order they are shown. */
    class ChooserData {
        val sections: MutableList<ConfiguratorHelper.ChooserSectionData> = ArrayList()
    }
}
