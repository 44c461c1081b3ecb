package com.talrerel.osmose.core.controller.utils

import com.talrerel.osmose.core.configurator.loading.UserContext

/**
 * The configurator's tutorial, which the help starts again once the first furniture is loaded.
 */
class TaskHandler {

    /** Shows the tutorial from its first step: its listeners are told even when it already stands there. */
    fun start() {
        UserContext.changeUserTutorial(UserContext.UserTutorialState.FIRST_LOAD_FINISHED, true)
    }
}
