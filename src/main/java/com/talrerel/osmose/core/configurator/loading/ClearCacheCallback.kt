/*
 * Engine completion callback that clears the project state's cache for the stored id once the
 * command finishes.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands

internal class ClearCacheCallback(
    private val state: ProjectState,
    private val id: Long,
) : EngineCommands.CompletionCallback {

    override fun onComplete() {
        state.clearCache(id)
    }
}
