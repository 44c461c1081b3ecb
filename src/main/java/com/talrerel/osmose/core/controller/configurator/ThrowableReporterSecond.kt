/*
 * Handles a CommandService failure reported through ErrorCallback.onFailed: ErrorBuilder wraps the
 * exception, and its error is shown through the controller app's showError.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.visualization.gdxengine.command.CommandService

object ThrowableReporterSecond : CommandService.ErrorCallback {
    override fun onFailed(throwable: Exception) {
        ServiceLocator.controllerApp()
            .showError(ErrorBuilder.Builder.build(throwable).error)
    }
}
