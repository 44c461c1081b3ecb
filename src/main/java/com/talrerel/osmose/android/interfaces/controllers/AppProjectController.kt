package com.talrerel.osmose.android.interfaces.controllers

import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment.FragmentOpeningMode
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.core.controller.projects.ProjectController
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * The projects screen's controller (in the 3D screen and its drawer): loads the projects (all, or
 * those its search finds), opens, empties and deletes them, and navigates between the list, the
 * search results and a project's details. Its screens attach to it as [ProjectDetailsView] (told
 * when a list is ready) and [AppProjectButtonListener] (told of the search and sort buttons).
 */
interface AppProjectController : BaseView {
    /** The buttons of the projects screen's bottom bar. */
    enum class ProjectButtons {
        BACK,
        DELETE,
        SEARCH,
        SORT,
    }

    /** The projects screen's navigation, its project search and its buttons. */
    class ProjectData : BaseNavigationController.BaseData<ProjectNavigationItem, ProjectButtons, ProjectSearch>() {
        override fun createSearch(): ProjectSearch = ProjectSearch()
    }

    fun data(): ProjectData

    /** The app's project controller, which saves and empties projects. */
    fun core(): ProjectController

    /** Whether the app offers the button (sort and search are flavour settings). */
    fun isButtonAvailable(button: ProjectButtons): Boolean

    /** The projects last loaded: the search's results, or all of them. */
    fun projects(forSearch: Boolean): Collection<Project>

    /** Loads the projects (the search's, or all), then tells the listeners the list is ready. */
    fun requestProjectLoad(forSearch: Boolean)

    fun removeAllProjects()

    /** Asks for a confirmation, then deletes the project. */
    fun onProjectDeleteClicked(project: Project)

    /** Opens the project in the 3D screen. */
    fun onProjectVisualizeClicked(project: Project)

    fun onProjectDetailsClicked(project: Project)

    fun displayProjectList()

    fun onSearchClicked(origin: ProjectNavigationItem)

    fun onSortClicked(origin: ProjectNavigationItem)

    /** Asks for a confirmation, then removes every furniture of the project. */
    fun emptyProject(project: Project)

    fun initController(openingMode: FragmentOpeningMode, fragmentManager: FragmentManager?)

    fun initController(openingMode: FragmentOpeningMode)

    /** Shows the navigation's items in the container of the fragment manager. */
    fun initController(containerId: Int, openingMode: FragmentOpeningMode, fragmentManager: FragmentManager?)

    /** Whether the bar shows the button for the item shown. */
    fun isButtonDisplayed(button: ProjectButtons, item: ProjectNavigationItem): Boolean

    /** Hides the button until [select] shows it again. */
    fun hideButton(button: ProjectButtons)

    /** Shows the button again as the item shown has it. */
    fun select(button: ProjectButtons)

    fun attachListener(listener: Any)

    fun detachListener(listener: Any)
}
