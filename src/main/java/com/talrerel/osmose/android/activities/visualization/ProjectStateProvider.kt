/*
 * Supplies the current project state by casting the located configurator to its implementation
 * class; the cast throws if another implementation is registered.
 */
package com.talrerel.osmose.android.activities.visualization

import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.states.ProjectState

internal object ProjectStateProvider : () -> ProjectState {
    override fun invoke(): ProjectState =
        (ServiceLocator.configurator() as ConfiguratorControllerImpl).state.projectState
}
