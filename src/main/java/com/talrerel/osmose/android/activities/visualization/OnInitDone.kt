package com.talrerel.osmose.android.activities.visualization

import com.talrerel.osmose.android.util.ViewUtils

/**
 * Fades the project menu's grid in once all its buttons are laid out.
 */
internal object OnInitDone : (ToolProjectMenu.ProjectMenuView) -> Unit {
    override fun invoke(menuView: ToolProjectMenu.ProjectMenuView) {
        ViewUtils.AnimationBuilder.forView(menuView.gridLayout, ViewUtils.AnimationType.ALPHA_IN).start()
    }
}
