/*
 * A no-argument callback that resets the container through ButtonsManager using the given flag,
 * then runs each supplied ContainerAction.
 */
package com.talrerel.osmose.android.activities.visualization

import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer

class ResetContainersAction(
    private val buttonsManager: ButtonsManager,
    private val container: TalrerelButtonContainer,
    private val resetFlag: Boolean,
    private vararg val actions: ButtonsManager.ContainerAction,
) : Function0<Unit> {

    override fun invoke() {
        buttonsManager.resetContainers(container, resetFlag)
        // Actions run after the reset, in the order passed; with none passed, only the reset
        // happens.
        actions.forEach { it.execute() }
    }
}
