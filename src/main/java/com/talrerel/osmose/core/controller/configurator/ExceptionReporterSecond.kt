/*
 * A stateless ErrorCallback for CommandService failures: it builds an error from the exception
 * with ErrorBuilder and shows it through the controller app.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.visualization.gdxengine.command.CommandService

object ExceptionReporterSecond : CommandService.ErrorCallback {
    override fun onFailed(e: Exception) {
        ServiceLocator.controllerApp().showError(ErrorBuilder.Builder.build(e).error)
    }
}
