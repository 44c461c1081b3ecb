package com.talrerel.osmose.core.controller.listeners

/**
 * The configurator screen's buttons, as the controller shows, hides and refreshes them.
 */
interface ConfiguratorButtonsListener {
    fun hideButtons()

    /** Shows the buttons, now or after the screen's own delay. */
    fun displayButtons(now: Boolean)

    fun updateBookmarkButton()

    fun updateConfigRelatedButtons()

    fun updateProjectRelatedButtons()

    fun updatePriceToggle()

    fun updateMultiselectionStatus()

    fun setCaptureButtonEnabled(enabled: Boolean)
}
