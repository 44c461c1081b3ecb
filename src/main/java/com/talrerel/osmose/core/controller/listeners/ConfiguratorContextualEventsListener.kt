package com.talrerel.osmose.core.controller.listeners

/**
 * Told of what happens around the configurator's user: the help to offer, the user context and
 * tutorial, the AR and editor states, the distance from the marker and the device orientation.
 */
interface ConfiguratorContextualEventsListener {
    fun displayAutomaticHelp() {}

    /** Whether the help opens by itself. */
    fun autostartHelp(): Boolean

    /** Opens the help for the key; false when there is none. */
    fun openHelp(key: Any): Boolean

    fun userContextChanged()

    fun userTutorialChanged()

    fun arStateChanged()

    fun editorStateChanged()

    fun distanceFromMarkerChanged()

    fun deviceOrientationChanged()
}
