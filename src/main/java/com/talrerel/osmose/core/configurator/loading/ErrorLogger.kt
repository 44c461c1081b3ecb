/*
 * Singleton engine error callback that converts each exception with ErrorBuilder and sends the
 * resulting error to the app controller's log.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands

internal object ErrorLogger : EngineCommands.ErrorCallback {
    override fun onError(e: Exception) {
        ServiceLocator.controllerApp().logError(ErrorBuilder.from(e).error)
    }
}
