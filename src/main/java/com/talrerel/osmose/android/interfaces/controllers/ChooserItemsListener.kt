package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * A chooser's content screen, told by its controller how the chooser's items load.
 */
interface ChooserItemsListener {
    /** The items start loading. */
    fun startLoading()

    /** The screen's loading state shows, or no longer. */
    fun showLoading()

    fun hideLoading()

    /** The chooser's data is loaded: the screen lists it. */
    fun onDataReady()

    /** The configurator has the items of the chosen part ready. */
    fun onItemsReady()

    /** The items of the configuration now chosen: the screen shows them selected. */
    fun refreshPartSelection(items: MutableList<out PartChooserItem>)
}
