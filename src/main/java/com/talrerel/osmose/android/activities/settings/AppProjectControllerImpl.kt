/*
 * Drives the project screens: it keeps the full and search-filtered project lists, sets toolbar
 * button state for the current navigation item, and pushes navigation items for the list, search
 * and single-project views. Deleting and emptying go through confirmation dialogs. The chosen
 * project is held in a field from the moment the dialog opens until its click listener acts on it.
 * Data-layer work runs in keyed subscriptions whose results arrive on the main thread, and
 * registered listeners are told when projects are cleared, shown or made editable and when sort or
 * search is pressed.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment.FragmentOpeningMode
import com.talrerel.osmose.android.activities.dialogs.AbstractDialogFragment
import com.talrerel.osmose.android.activities.dialogs.ConfirmationDialogFragment
import com.talrerel.osmose.android.interfaces.controllers.AppProjectButtonListener
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController.ProjectButtons
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController.ProjectData
import com.talrerel.osmose.android.interfaces.controllers.ProjectDetailsView as AppProjectListener
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController.BaseData
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigation
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem.DisplayMode
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.app.modules.ControllerApp.Refreshable
import com.talrerel.osmose.core.controller.projects.ProjectController
import com.talrerel.osmose.core.controller.projects.ProjectControllerImpl.ProjectSubscriptions
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashSet

/**
 * Fixes the base controller's item, button and search types to ProjectNavigationItem,
 * ProjectButtons and ProjectSearch.
 */
class AppProjectControllerImpl(instanceKey: ViewKey) :
  BaseNavigationControllerImpl<ProjectNavigationItem, ProjectButtons, ProjectSearch>(instanceKey), AppProjectController {
  private val listeners = ProjectListeners()

  /**
   * Holds the result of the last unfiltered load that completed while attached; a failed or
   * detached load leaves it as it was.
   */
  private var projects: Collection<Project> = ArrayList()
  /**
   * Holds the result of the last search load; an inactive search completes with no items, so this
   * becomes an empty list.
   */
  private var filteredProjects: Collection<Project> = ArrayList()
  /**
   * Set when the single-delete dialog opens and read by its click listener; cleared on the
   * negative button, after the delete fails or completes, and on state restore.
   */
  private var projectToDelete: Project? = null
  /**
   * Holds a copy of the project plus the flag passed to emptyProjectNow; cleared on the negative
   * button and on state restore.
   */
  private var projectToEmpty: Pair<Project, Boolean>? = null

  /**
   * For example, PROJECT_LIST with three projects disables BACK, enables DELETE, hides SEARCH and
   * enables SEARCH and SORT if their resources allow. SEARCH_RESULT with no matches enables BACK,
   * disables DELETE and SORT, shows SEARCH and still enables it if available.
   */
  override fun updateMainButtonsInternal(item: ProjectNavigationItem) {
    if (isAttached()) {
      val displayMode = item.displayMode

      data().buttons.setEnabled(ProjectButtons.BACK, displayMode != DisplayMode.PROJECT_LIST)

      val isProjects = displayMode == DisplayMode.PROJECT_LIST
      val isSearch = displayMode == DisplayMode.SEARCH_RESULT
      // && binds tighter than ||, so only the list of the current mode counts: PROJECT_LIST with
      // no projects gives false even when filteredProjects is non-empty.
      val displayMenu = isProjects && !projects.isEmpty() || isSearch && !filteredProjects.isEmpty()

      data().buttons.setEnabled(
        ProjectButtons.DELETE,
        displayMode == DisplayMode.PROJECT_LIST && displayMenu,
      )
      // On a search result the search button needs only availability; in other modes it also needs
      // a non-empty list.
      val searchButtonAvailable = isButtonAvailable(ProjectButtons.SEARCH) && (isSearch || displayMenu)
      data().buttons.setEnabled(ProjectButtons.SEARCH, searchButtonAvailable)
      // Visibility marks only the SEARCH_RESULT mode and is set apart from the enabled state.
      data().buttons.setVisible(ProjectButtons.SEARCH, item.displayMode == DisplayMode.SEARCH_RESULT)
      data().buttons.setEnabled(
        ProjectButtons.SORT,
        isButtonAvailable(ProjectButtons.SORT) && displayMenu,
      )
    }
  }

  override fun createDataInternal(): BaseData<ProjectNavigationItem, ProjectButtons, ProjectSearch> = ProjectData()

  override fun onSaveInstanceStateInternal(outState: Bundle) {
    // No-Op
  }

  override fun onRetrieveInstanceStateInternal(savedState: Bundle) {
    // The pending targets are dropped because onStart dismisses the dialogs whose listeners would
    // have used them.
    projectToDelete = null
    projectToEmpty = null
  }

  /**
   * On the positive button, deleteAllProjects(true) runs on the computation scheduler and reports
   * on the main thread. Each emitted value clears every project listener and refreshes the app's
   * projects if the configurator is started. Completion reapplies the project filters, and an
   * error is shown as text.
   */
  private val deleteAllProjects = DialogInterface.OnClickListener { _, which ->
    when (which) {
      // The REMOVE key is shared with the single delete, so both deletions register under the same
      // subscription slot.
      DialogInterface.BUTTON_POSITIVE -> subscriptions.set(ProjectSubscriptions.REMOVE) {
        DataLayer.projects().deleteAllProjects(true)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
              { deletedProject: Long? ->
                for (listener in listeners.projects) {
                  listener.clear()
                }
                if (ServiceLocator.configurator().isStarted()) {
                  ServiceLocator.controllerApp().refresh(Refreshable.PROJECTS)
                }
              },
              { throwable: Throwable -> baseActivity.showText(ErrorBuilder.fromError(throwable).message) },
              {
                baseActivity.applyFilters(
                  Refreshable.PROJECTS,
                )
              },
            )
      }
      DialogInterface.BUTTON_NEGATIVE -> {
        // No action required.
      }
      else -> Log.i("ProjectController", "Empty dialog button not handled.")
    }
  }

  /**
   * On the positive button, deletes only the id of projectToDelete. Each emitted value passes that
   * project to showProject on every project listener and refreshes the app's projects if the
   * configurator is started; completion clears the field and reapplies filters.
   */
  private val deleteOneProject = DialogInterface.OnClickListener { _, which ->
    when (which) {
      // The field may already be null after a state restore, and then the click does nothing.
      DialogInterface.BUTTON_POSITIVE -> if (projectToDelete != null) {
        subscriptions.set(ProjectSubscriptions.REMOVE) {
          DataLayer.projects()
              .deleteProjects(java.util.ArrayList<Long>().apply { add(projectToDelete!!.id()) })
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                { deletedProject: Long? ->
                  for (listener in listeners.projects) {
                    listener.showProject(projectToDelete)
                  }
                  if (ServiceLocator.configurator().isStarted()) {
                    ServiceLocator.controllerApp().refresh(Refreshable.PROJECTS)
                  }
                },
                { throwable: Throwable ->
                  baseActivity.showText(
                    ErrorBuilder.fromError(throwable).with(projectToDelete!!).message,
                  )
                  // Cleared on the error path as well as on completion, so the field is reset
                  // whichever way the stream ends.
                  projectToDelete = null
                },
                {
                  projectToDelete = null
                  baseActivity.applyFilters(
                    Refreshable.PROJECTS,
                  )
                },
              )
        }
      }
      DialogInterface.BUTTON_NEGATIVE -> projectToDelete = null
      else -> Log.i("ProjectController", "Empty dialog button not handled.")
    }
  }

  private val emptyProject = DialogInterface.OnClickListener { _, which ->
    when (which) {
      // Hands the stored copy and flag to the project core controller at once; no subscription or
      // result handling happens here.
      DialogInterface.BUTTON_POSITIVE -> if (projectToEmpty != null) {
        ServiceLocator.projects()
            .emptyProjectNow(
              (projectToEmpty)!!.first,
              (projectToEmpty)!!.second,
            )
      }
      DialogInterface.BUTTON_NEGATIVE -> projectToEmpty = null
      else -> Log.i("ProjectController", "Empty dialog button not handled.")
    }
  }

  /**
   * SORT and SEARCH depend on boolean resources; every other button is always available.
   */
  override fun isButtonAvailable(button: ProjectButtons): Boolean = when (button) {
    ProjectButtons.SORT -> getBooleanResource(R.bool.enable_project_sort)
    ProjectButtons.SEARCH -> getBooleanResource(R.bool.enable_project_search)
    else -> true
  }

  override fun projects(forSearch: Boolean): Collection<Project> = if (forSearch) filteredProjects else projects

  override fun requestProjectLoad(forSearch: Boolean) {
    // Items are gathered into a fresh list and assigned only on completion, so readers of
    // projects() never see a half-filled list.
    val fetchedProjects = java.util.ArrayList<Project>()
    val projectsObservable: Flowable<Project> = if (forSearch) {
      // When the search is not activated, the load is an empty Flowable that completes at once and
      // empties filteredProjects.
      if (data().search.isActivated()) {
        DataLayer.projects().getProjects(Optional.of(data().search))
      } else {
        Flowable.empty()
      }
    } else {
      DataLayer.projects().getProjects(Optional.absent<ProjectSearch>())
    }

    subscriptions.set(AppProjectSubscriptions.DATA) {
      projectsObservable
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            { fetchedProjects.add(it) },
            { e: Throwable ->
              baseActivity.showText(
                ErrorBuilder.fromException(e)
                    .withMessage(this@AppProjectControllerImpl.getFlavorString(R.string.error_generic))
                    .message,
              )
            },
            {
              // Results are dropped if the controller was detached meanwhile; on error the
              // completion block never runs and both lists stay as they were.
              if (isAttached()) {
                if (forSearch) {
                  filteredProjects = fetchedProjects
                } else {
                  projects = fetchedProjects
                }
                // After the lists change, reset is called, then listeners get setEditable(true)
                // for search loads and false for full loads.
                reset()
                for (projectListener in listeners.projects) {
                  projectListener.setEditable(forSearch)
                }
              }
            },
          )
    }
  }

  override fun removeAllProjects() {
    // The three dialogs are built the same way, with title and confirm-button text taken from the
    // same flavor string resource.
    val dialog = ConfirmationDialogFragment.newInstance(
      true,
      getFlavorString(R.string.delete),
      getFlavorString(R.string.delete_all_project_confirmation),
      getFlavorString(R.string.delete),
    )
    dialog.setClickListener(deleteAllProjects)
    // The tag lets onStart and onStop find this dialog again through the fragment manager.
    dialog.show(baseActivity.supportFragmentManager, ProjectDialogs.DELETE_ALL.tag(this))
  }

  override fun onProjectDeleteClicked(project: Project) {
    // Stored before the dialog is shown so deleteOneProject can read it when a button is clicked.
    projectToDelete = project
    val dialog = ConfirmationDialogFragment.newInstance(
      true,
      getFlavorString(R.string.delete),
      getFlavorString(R.string.sentence_delete_project_warning),
      getFlavorString(R.string.delete),
    )
    dialog.setClickListener(deleteOneProject)
    dialog.show(baseActivity.supportFragmentManager, ProjectDialogs.DELETE_SINGLE.tag(this))
  }

  override fun onProjectVisualizeClicked(project: Project) {
    // Opening errors are reported with the project attached to the message.
    ConfiguratorOpener.displayProject(subscriptions, Consumer { throwable: Throwable ->
      baseActivity.showText(ErrorBuilder.fromException(throwable).with(project).message)
    }, project)
  }

  override fun onProjectDetailsClicked(project: Project) {
    // Navigation is pushed only while attached and while the activity is not finishing; the later
    // push methods use the same guard.
    if (isAttached() && !baseActivity.isFinishing) {
      data().navigation.push(
        ProjectNavigationItem(
          DisplayMode.SINGLE_PROJECT,
          project.id(),
        ),
      )
    }
  }

  override fun displayProjectList() {
    if (isAttached() && !baseActivity.isFinishing) {
      data().navigation.push(ProjectNavigationItem(DisplayMode.PROJECT_LIST))
    }
  }

  override fun onSearchClicked(origin: ProjectNavigationItem) {
    if (isAttached() && !baseActivity.isFinishing) {
      // When results are already shown, pressing search notifies the button listeners instead of
      // pushing another search item.
      if (origin.displayMode == DisplayMode.SEARCH_RESULT) {
        for (button in listeners.buttons) {
          button.onSearchButtonClicked()
        }
      } else {
        data().navigation.push(ProjectNavigationItem(DisplayMode.SEARCH_RESULT))
      }
    }
  }

  override fun onSortClicked(origin: ProjectNavigationItem) {
    if (isAttached() && !baseActivity.isFinishing) {
      // Sort is ignored on the single-project view and forwarded to button listeners in the list
      // and search modes.
      if (origin.displayMode != DisplayMode.SINGLE_PROJECT) {
        for (button in listeners.buttons) {
          button.onSortButtonClicked()
        }
      }
    }
  }

  override fun emptyProject(project: Project) {
    // Stores the result of copy() rather than the given instance, paired with TRUE.
    projectToEmpty = Pair(project.copy(), java.lang.Boolean.TRUE)
    val dialog = ConfirmationDialogFragment.newInstance(
      true,
      getFlavorString(R.string.empty),
      getFlavorString(R.string.sentence_empty_project_warning),
      getFlavorString(R.string.empty),
    )
    dialog.setClickListener(emptyProject)
    dialog.show(baseActivity.supportFragmentManager, ProjectDialogs.EMPTY.tag(this))
  }

  override fun onStart() {
    super.onStart()

    // Reset possible dialogs.
    var fragment: Fragment? =
      baseActivity.supportFragmentManager.findFragmentByTag(ProjectDialogs.DELETE_ALL.tag(this))
    if (fragment != null) {
      (fragment as ConfirmationDialogFragment).dismiss()
    }

    fragment =
      baseActivity.supportFragmentManager.findFragmentByTag(ProjectDialogs.DELETE_SINGLE.tag(this))
    if (fragment != null) {
      (fragment as ConfirmationDialogFragment).dismiss()
    }

    fragment =
      baseActivity.supportFragmentManager.findFragmentByTag(ProjectDialogs.EMPTY.tag(this))
    if (fragment != null) {
      (fragment as ConfirmationDialogFragment).dismiss()
    }
  }

  override fun onStop() {
    // Loops over every dialog kind and removes its click listener so a dismissed or restored
    // dialog cannot call back into this controller after stop.
    for (dialog in ProjectDialogs.values()) {
      val fragment =
        baseActivity.supportFragmentManager.findFragmentByTag(dialog.tag(this))
      if (fragment != null) {
        (fragment as AbstractDialogFragment).setClickListener(null)
      }
    }

    // The base stop runs only after the dialog listeners are detached.
    super.onStop()
  }

  override fun core(): ProjectController = ServiceLocator.projects()

  /** The bar shows the buttons usable on the item (search's visible flag marks the results shown, which the bar does not draw). */
  override fun isButtonDisplayed(button: ProjectButtons, item: ProjectNavigationItem): Boolean =
    data().buttons.isEnabled(button)

  override fun hideButton(button: ProjectButtons) {
    data().buttons.setEnabled(button, false)
    showButtons()
  }

  /** The buttons are set again for the item shown, the hidden one with them. */
  override fun select(button: ProjectButtons) = reset()

  /**
   * The cast holds because createDataInternal builds a ProjectData.
   */
  override fun data(): ProjectData = super.baseData() as ProjectData

  override fun createNavigation() {
    data().navigation = ProjectNavigation(
      containerId,
      this,
      this,
      instanceKey,
    )
  }

  override fun initController(openingMode: FragmentOpeningMode, fragmentManager: FragmentManager?) {
    // Delegates with -1 as the first argument; the one-argument overload below adds a null
    // fragment manager.
    initController(-1, openingMode, fragmentManager)
  }

  override fun initController(openingMode: FragmentOpeningMode) {
    initController(openingMode, null)
  }

  override fun attachListener(listener: Any) {
    // A listener that implements both interfaces goes into both sets, and adding it again has no
    // effect.
    if (listener is AppProjectButtonListener) {
      listeners.buttons.add(listener)
    }

    if (listener is AppProjectListener) {
      listeners.projects.add(listener)
    }

    super.attachListener(listener)
  }

  override fun detachListener(listener: Any) {
    // Removal runs on both sets whatever the listener's type; a set that lacks it stays unchanged.
    listeners.buttons.remove(listener)
    listeners.projects.remove(listener)

    super.detachListener(listener)
  }

  /**
   * For example, DELETE_SINGLE becomes "ProjectControllerDialog-DELETE_SINGLE", which is then
   * passed through convertSavedStateTag.
   */
  private fun ProjectDialogs.tag(controller: BaseControllerImpl) =
    controller.convertSavedStateTag("ProjectControllerDialog-$name")

  /**
   * Keys the load subscription in requestProjectLoad, apart from the REMOVE key used for
   * deletions.
   */
  private enum class AppProjectSubscriptions {
    DATA,
  }

  private enum class ProjectDialogs {
    DELETE_ALL, DELETE_SINGLE, EMPTY
  }

  /** Gathers listeners that are to be notified of various user actions. */
  private class ProjectListeners {
    /** Listeners requiring to know when the toolbar buttons are triggered. */
    val buttons = HashSet<AppProjectButtonListener>()

    /** Listeners requiring to know when projects change or when their editable state changes. */
    val projects = HashSet<AppProjectListener>()
  }
}
