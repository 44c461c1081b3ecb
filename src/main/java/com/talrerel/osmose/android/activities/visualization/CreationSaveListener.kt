package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.android.util.ProjectHelper
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo

/**
 * Creates the project from the current one, under the name and tags entered in the menu.
 */
internal class CreationSaveListener(private val initializer: ProjectMenuInitializer) : View.OnClickListener {
    override fun onClick(v: View) {
        val projectMenu = initializer.projectMenu
        projectMenu.runAfterInit { menuView ->
            val creationInfo = ProjectCreationInfo()
            ProjectHelper.initProjectInfoFrom(creationInfo, projectMenu.state.project, menuView.editTexts)
            ServiceLocator.projects().createProject(projectMenu.state, creationInfo)
        }
    }
}
