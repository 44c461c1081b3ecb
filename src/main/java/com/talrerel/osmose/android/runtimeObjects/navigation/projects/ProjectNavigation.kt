/*
 * Maps ProjectNavigationItem values to fragment tags and fragments for the project screens,
 * building on BaseNavigation. getTag combines the project id, display mode and targetedController
 * into one string. generateFragment picks a list fragment or a details fragment by display mode
 * and fills in the arguments each one needs.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.projects

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment
import com.talrerel.osmose.android.activities.fragments.projects.ProjectListFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation

class ProjectNavigation(
    containerId: Int,
    listener: NavigationListener<ProjectNavigationItem>,
    managerProvider: BaseNavigation.FragmentManagerProvider,
    targetedController: BaseView.ViewKey
) : BaseNavigation<ProjectNavigationItem>(containerId, listener, managerProvider, targetedController) {

    /**
     * For projectId 42, SINGLE_PROJECT and controller PROJECTS_IN_ACTIVITY the tag is
     * NavigationFragmentTag_42_SINGLE_PROJECT_PROJECTS_IN_ACTIVITY. With no id the segment is
     * empty, giving NavigationFragmentTag__PROJECT_LIST_PROJECTS_IN_ACTIVITY, so id-less items
     * differ only by mode and controller.
     */
    override fun getTag(projectItem: ProjectNavigationItem): String {
        return StringBuilder()
            .append("NavigationFragmentTag_")
            .apply {
                if (projectItem.projectId != null) append(projectItem.projectId)
            }
            .append("_")
            .append(projectItem.displayMode.name)
            .append("_")
            .append(targetedController.name)
            .toString()
    }

    override fun generateFragment(projectItem: ProjectNavigationItem): Fragment {
        return when (projectItem.displayMode) {
            // List and search results share ProjectListFragment, which receives both the
            // controller and the item itself.
            ProjectNavigationItem.DisplayMode.PROJECT_LIST, ProjectNavigationItem.DisplayMode.SEARCH_RESULT -> {
                ProjectListFragment.newInstance(targetedController, projectItem)
            }
            ProjectNavigationItem.DisplayMode.SINGLE_PROJECT -> {
                ProjectDetailsFragment().apply {
                    arguments = Bundle().apply {
                        // Only the PROJECTS_IN_ACTIVITY controller, compared by identity, opens
                        // the details as NORMAL. Every other controller gets DRAWER.
                        val openingMode = if (targetedController === BaseView.ViewKey.PROJECTS_IN_ACTIVITY) {
                            BaseFragment.FragmentOpeningMode.NORMAL
                        } else BaseFragment.FragmentOpeningMode.DRAWER
                        BaseFragment.initializeArgs(this, openingMode, null)
                        // SINGLE_PROJECT requires a projectId. If it is null, the !! throws
                        // NullPointerException while the fragment is being built.
                        putLong("PROJECT_KEY", projectItem.projectId!!)
                    }
                }
            }
            else -> {
                throw IllegalArgumentException("Unsupported content type : ${projectItem.displayMode}")
            }
        }
    }
}
