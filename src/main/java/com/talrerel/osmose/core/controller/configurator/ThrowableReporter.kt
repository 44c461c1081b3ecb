/*
 * A stateless CommandService ErrorCallback: each failure passed to onFailed is built into an error
 * by ErrorBuilder and shown through the controller app.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.visualization.gdxengine.command.CommandService

object ThrowableReporter : CommandService.ErrorCallback {
    override fun onFailed(throwable: Exception) {
        ServiceLocator.controllerApp().showError(ErrorBuilder.Builder.build(throwable).error)
    }
}
