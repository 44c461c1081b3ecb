/*
 * On animation end, resets the container through ButtonsManager for the given Mode3d, then calls
 * the callback.
 */
package com.talrerel.osmose.android.activities.visualization

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d

class ResetContainersAnimatorListener(
    private val buttonsManager: ButtonsManager,
    private val container: TalrerelButtonContainer,
    private val mode: Mode3d,
    private val callback: () -> Unit,
) : AnimatorListenerAdapter() {
    /**
     * Android also calls this after a cancelled animation, so the reset runs then too.
     */
    override fun onAnimationEnd(animation: Animator) {
        // The reset comes first, so the callback sees the containers already reset.
        buttonsManager.resetContainers(container, mode)
        callback()
    }
}
