/*
 * Converts each Boolean from the engine's empty-click stream into a controller input: true becomes
 * EMPTY_CLICK_BY_USER and false becomes EMPTY_CLICK_NOT_BY_USER.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import io.reactivex.functions.Consumer

class EmptyClickConsumer(private val controller: ConfiguratorController) : Consumer<Boolean> {
    override fun accept(isUser : Boolean) {
        controller.onInput(if (isUser) ConfiguratorInputsListener.Inputs.EMPTY_CLICK_BY_USER else ConfiguratorInputsListener.Inputs.EMPTY_CLICK_NOT_BY_USER)
    }
}
