/*
 * Clicking asks the menu's projects view, which must not be null, to delete the project in the
 * menu's state.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View

internal class DeleteProjectListener(private val projectMenu: ToolProjectMenu) : View.OnClickListener {
    override fun onClick(v: View) {
        projectMenu.projectsView!!.onProjectDeleteClicked(projectMenu.state.project)
    }
}
