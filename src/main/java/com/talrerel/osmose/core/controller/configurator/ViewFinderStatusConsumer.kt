/*
 * Passes each view-finder status value unchanged to the controller's user context through
 * onViewFinderInput.
 */
package com.talrerel.osmose.core.controller.configurator

import io.reactivex.functions.Consumer

class ViewFinderStatusConsumer(private val controller: ConfiguratorController) : Consumer<Short> {
    override fun accept(viewFinderStatus: Short) {
        controller.userContext.onViewFinderInput(viewFinderStatus)
    }
}
