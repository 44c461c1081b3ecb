/*
 * Engine completion callback that runs the given lambda when the command completes and discards
 * its result.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands

internal class FunctionRunnable(private val action: () -> Any) :
        EngineCommands.CompletionCallback {
    override fun onComplete() {
        action()
    }
}
