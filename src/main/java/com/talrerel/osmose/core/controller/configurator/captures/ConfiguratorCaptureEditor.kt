/*
 * Contract for capture editors that receive configurator inputs and back navigation, each
 * reporting a Boolean.
 */
package com.talrerel.osmose.core.controller.configurator.captures

import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

interface ConfiguratorCaptureEditor {
    fun onInput(input: ConfiguratorInputsListener.Inputs): Boolean
    fun goBack(): Boolean
}
