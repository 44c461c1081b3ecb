package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo

/**
 * Saves a copy of the current project, under its own name and tags, as a new project.
 */
internal class DuplicateListener(private val initializer: ProjectMenuInitializer) : View.OnClickListener {
    override fun onClick(v: View) {
        val projectMenu = initializer.projectMenu
        val creationInfo = ProjectCreationInfo()
        creationInfo.fillFrom(projectMenu.state.project)
        ServiceLocator.projects().createProject(projectMenu.state, creationInfo)
    }
}
