/*
 * Reports a CommandService failure passed to its ErrorCallback by building an error with
 * ErrorBuilder and showing it through the controller app.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.visualization.gdxengine.command.CommandService

object ExceptionReporterFirst : CommandService.ErrorCallback {
    override fun onFailed(e: Exception) {
        ServiceLocator.controllerApp().showError(ErrorBuilder.Builder.build(e).error)
    }
}
