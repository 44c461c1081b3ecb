package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl as ConfiguratorController
import io.reactivex.functions.Action

internal class ProjectLoadRunnable(private val delayed: ProjectLoadDelayed) : Action {
    // Loads the given state unless it is already loaded or pending; without a state,
    // opens the project with the given id, falling back to the current project.
    override fun run() {
        // A state equal to the loaded or pending one is skipped, so a repeated request never
        // reloads. When a state is given, the id is never consulted.
        if (delayed.projectState != null && delayed.projectState != delayed.controller.stateOf().loaded && delayed.projectState != delayed.controller.stateOf().pending) {
            delayed.controller.projectLoader.load(delayed.projectState)
        } else if (delayed.projectState == null) {
            // A null id or an id with no match falls back to the current project; when neither
            // exists, nothing is loaded.
            val project = (if (delayed.projectId != null) DataLayer.projects().getProjectNow(delayed.projectId) else null).let {
                if (it != null) it else DataLayer.projects().getHiddenMainProjectNow()
            }
            if (project != null) {
                delayed.controller.loadProject(project)
            }
        }
    }
}
