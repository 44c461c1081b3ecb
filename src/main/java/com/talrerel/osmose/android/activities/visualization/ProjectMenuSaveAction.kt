/*
 * Copies an edition menu's field values back into its project and has the projects view's core
 * save the project info. Nothing happens when project saving is disabled in settings, when the
 * menu is a creation menu, or when the gathered info is not compatible.
 */
package com.talrerel.osmose.android.activities.visualization

import com.google.common.base.Optional
import com.talrerel.osmose.android.util.ProjectHelper
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

internal class ProjectMenuSaveAction(
    private val projectMenu: ToolProjectMenu
) : (ToolProjectMenu.ProjectMenuView) -> Unit {

    override fun invoke(menuView: ToolProjectMenu.ProjectMenuView) {
        if (DataLayer.instance().settingsData().settings().isProjectSavingEnabled()) {
            if (projectMenu.menuType.isEdition) {
                val projectCreationInfo = ProjectCreationInfo()
                ProjectHelper.initProjectInfoFrom(
                    projectCreationInfo,
                    projectMenu.state.project,
                    menuView.editTexts
                )
                if (projectCreationInfo.isCompatible) {
                    projectMenu.state.project.setName(projectCreationInfo.name)
                    // A null customer or login tag becomes an absent Optional in the replace call.
                    projectMenu.state.project.replaceUniqueTagOfCategory(
                        Optional.fromNullable(projectCreationInfo.customerTag),
                        LocalTag.ProjectTagCategory.CUSTOMER_NAME
                    )
                    projectMenu.state.project.replaceUniqueTagOfCategory(
                        Optional.fromNullable(projectCreationInfo.loginTag),
                        LocalTag.ProjectTagCategory.USER_LOGIN
                    )
                    // The projects view must be set here; the non-null assertion throws otherwise.
                    projectMenu.projectsView!!.core().saveProjectInfo(
                        projectMenu.state.project
                    )
                }
            }
        }
    }
}
