package com.talrerel.osmose.android.activities.visualization

import android.view.View

/**
 * Keeps what was typed in a field of an edited project once the user leaves the field.
 */
internal class ProjectInputFocusListener(private val initializer: ProjectMenuInitializer) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            initializer.projectMenu.runAfterInit(ProjectMenuSaveAction(initializer.projectMenu))
        }
    }
}
