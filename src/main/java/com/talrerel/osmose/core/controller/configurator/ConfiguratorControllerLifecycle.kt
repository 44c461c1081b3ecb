package com.talrerel.osmose.core.controller.configurator

import com.google.common.base.Optional
import java.io.Serializable

/**
 * The configurator's part in the life of the screen that shows it, called as the screen goes
 * through its own.
 */
interface ConfiguratorControllerLifecycle {
    fun start()
    fun attachTo()
    fun create()
    fun resume()

    /** The state saved by [saveState] when the screen is made again, absent on a fresh start. */
    fun setOpeningState(openingState: Optional<out Map<ConfiguratorController.SavedStateKeys, Serializable>>)
    fun saveState(outState: MutableMap<ConfiguratorController.SavedStateKeys, Serializable>)
    fun pause()
    fun destroy()
    fun detach()
}
