/*
 * Creates, saves and finalizes configurator projects, passing persistence work to DataLayer and
 * reporting results back to the main configurator controller. Each public create method builds an
 * adjusted copy of a ProjectState and hands its project to the private createProject. That method
 * cleans up a copy, then either persists it as a hidden or visible project or returns it directly.
 * Completion then passes through onProjectCreated, which updates the main controller when it is
 * active before running the caller's callback. Save methods register their work in subscriptions
 * under a ProjectSubscriptions key and refresh the PROJECTS list once the work completes.
 */
package com.talrerel.osmose.core.controller.projects

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.app.modules.AnalyticsApp as Analytics
import com.talrerel.osmose.core.controller.application.AnalyticsSender as AnalyticsLogger
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.tools.interfaces.Action1
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File

class ProjectControllerImpl(private val mainController: ConfiguratorControllerImpl) : BaseControllerImpl(), ProjectController {
  override fun prepareProjectForSend(
    version: SenderVersion,
    source: ConfiguratorInputsListener.Inputs
  ) {
    // A screenshot is wanted and the camera is not in use, so a base capture is saved with NaN
    // camera settings and finalizeProject is not called on this path. Otherwise listeners are
    // notified at once with an absent photo.
    if (version.needsScreenshot() && !mainController.app.settings.useCamera()) {
      mainController.screenshots.saveBaseCapture(
        CaptureHelper.ScreenshotType.PROJECT, source,
        CameraAnimator.CameraSettings(
          Float.NaN,
          Float.NaN, Float.NaN
        )
      )
    } else {
      finalizeProject(Optional.absent(), source)
    }
  }

  /**
   * Notifies each project listener in list order; the photo may be absent and the source may be
   * null.
   */
  override fun finalizeProject(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs?) {
    for (listener in mainController.listeners.projectListeners) {
      listener.onProjectReadyToFinalize(photo, source)
    }
  }

  override fun createProject(originState: ProjectState, creationInfo: ProjectCreationInfo) {
    val newOriginState: ProjectState = originState.copy()
    // A new state drops every configuration. Otherwise only the first key in iteration order
    // survives: keys [5, 9, 12] keep 5 and remove 9 and 12.
    if (originState.isNew()) {
      newOriginState.project.configurations.clear()
    } else {
      // Keep the first configuration and remove all the others
      val configIterator: Iterator<Long> = newOriginState.project.configurations.keys.toList().iterator()
      if (configIterator.hasNext()) {
        configIterator.next()
      }
      while (configIterator.hasNext()) {
        newOriginState.project.removeConfiguration(configIterator.next())
      }
    }
    ProjectState.apply(newOriginState.project, creationInfo)
    newOriginState.project.prepareForCreation(true, false, true)
    // Chained callbacks: the creation result goes to onProjectCreated as a non-capture project, so
    // the main state takes its id, and then it is loaded into the main controller if that
    // controller is still active.
    createProject(newOriginState.project, false, object : Action1<Project> {
      override fun call(project: Project) {
        onProjectCreated(project, false, object : Action1<Project> {
          override fun call(createdProject: Project) {
            if (mainController.isActive) {
              mainController.loadProject(createdProject)
            }
          }
        })
      }
    })
  }

  /**
   * Unlike the other overload, this one runs no callback after onProjectCreated, so the new
   * project is not loaded.
   */
  override fun createProjectFromScratch(originState: ProjectState, creationInfo: ProjectCreationInfo) {
    createProject(originState.createProject(creationInfo).project, false, object :
      Action1<Project> {
      override fun call(project: Project) {
        onProjectCreated(project, false, null)
      }
    })
  }

  override fun createProject(
    originState: ProjectState,
    userCapture: UserCapture,
    onProjectCreated: Action1<Project>
  ) {
    // Replaces all user captures with the single given one and sets the type to USER_CAPTURE, so
    // that the private createProject keeps the captures instead of clearing them.
    val s: ProjectState = originState.copy()
    s.project.environment().userCaptures().clear()
    s.project.environment().userCaptures().add(userCapture)
    s.project.environment().setType(EnvironmentType.USER_CAPTURE)
    s.project.prepareForCreation(false, false, true)
    createProject(s.project, false, object : Action1<Project> {
      override fun call(project: Project) {
        // The qualifier is needed because the parameter onProjectCreated shadows the method of the
        // same name. Passing true marks this as a capture project, so the main state's id is left
        // untouched.
        this@ProjectControllerImpl.onProjectCreated(project, true, onProjectCreated)
      }
    })
  }

  override fun createProject(
    originState: ProjectState,
    whitePageCapture: WhitePageCapture,
    onProjectCreated: Action1<Project>
  ) {
    val newState: ProjectState = originState.copy()
    newState.project.environment().whitePageCaptures().clear()
    // Same flow as the user-capture overload, but the white page capture is stored with set rather
    // than add after the clear.
    newState.project.environment().whitePageCaptures().set(whitePageCapture)
    newState.project.environment().setType(EnvironmentType.WHITEPAGE_CAPTURE)
    newState.project.prepareForCreation(false, false, true)
    createProject(newState.project, false, object : Action1<Project> {
      override fun call(project: Project) {
        this@ProjectControllerImpl.onProjectCreated(project, true, onProjectCreated)
      }
    })
  }

  override fun createHiddenMainProject(project: Project) {
    // Persists through the hidden-project path; the main controller is updated, but there is no
    // extra callback.
    createProject(project, true, object : Action1<Project> {
      override fun call(created: Project) {
        onProjectCreated(created, false, null)
      }
    })
  }

  private fun createProject(
    toCreate: Project,
    isHiddenMainProject: Boolean,
    onProjectCreated: Action1<Project>?
  ) {
    // The copy's id and every configuration id are reset to -1, and the persisted id is assigned
    // from the DataLayer result. Capture data that does not match the environment type is cleared:
    // for example, ROOM_3D keeps the room but clears user and white page captures. The white page
    // draft is always cleared.
    val copy: Project = toCreate.copy()
    copy.setId(-1)
    val name: String = copy.name()
    if (name.isEmpty()) {
      copy.setName(Model.instance().text(Strings.PROJECT_DEFAULT_NAME))
    }
    val type: EnvironmentType = copy.environment().type()
    if (type !== EnvironmentType.USER_CAPTURE) {
      copy.environment().userCaptures().clear()
    }
    if (type !== EnvironmentType.WHITEPAGE_CAPTURE) {
      copy.environment().whitePageCaptures().clear()
    }
    if (type !== EnvironmentType.ROOM_3D) {
      copy.environment().room().clear()
    }
    copy.environment().whitePageDraft().clear()
    for (c in copy.allConfigurations()) {
      c.setId(-1)
    }
    // Hidden projects are always persisted. Failures are shown as errors, and because onError and
    // onComplete never both fire, the callback runs only on successful completion.
    if (isHiddenMainProject) {
      subscriptions.add(ProjectSubscriptions.CREATE_PROJECT) {
        DataLayer.projects().createHiddenMainProject(copy)
          .observeOn(ServiceLocator.controllerApp().mainScheduler)
          .subscribe(Consumer<Long> { projectId ->
            copy.setId(projectId!!)
          }, Consumer<Throwable> { throwable ->
            ServiceLocator.controllerApp().showError(ErrorBuilder.error(throwable).with(copy).build())
          }, Action {
            onProjectCreated?.call(copy)
          })
      }
    } else {
      // Because && binds tighter than ||, a project with saving disabled is still persisted when
      // its type is USER_CAPTURE and enableUserCaptures is on.
      if (DataLayer.instance().settingsData().settings().isProjectSavingEnabled() ||
        type === EnvironmentType.USER_CAPTURE && DataLayer.instance().settingsData().settings().enableUserCaptures
      ) {
        subscriptions.add(ProjectSubscriptions.CREATE_PROJECT) {
          DataLayer.projects().createVisibleProject(copy)
            .observeOn(ServiceLocator.controllerApp().mainScheduler)
            .subscribe(Consumer<Long> { projectId ->
              copy.setId(projectId!!)
              // The project is marked as saved for the user only after the DataLayer has returned
              // its id.
              copy.setSavedForUser()
            }, Consumer<Throwable> { throwable ->
              ServiceLocator.controllerApp().showError(ErrorBuilder.warning(throwable).with(copy).build())
            }, Action {
              // The refresh and the callback run only on completion; a failure shows a warning
              // instead and skips both.
              ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PROJECTS)
              onProjectCreated?.call(copy)
            })
        }
        // Tracked as soon as the creation is registered, whatever its outcome.
        AnalyticsLogger.track(Analytics.Event.CREATE_PROJECT)
      } else {
        // The project is not persisted, so the callback gets the copy synchronously with id -1.
        // The !! requires a non-null callback, and each caller in this class supplies one.
        onProjectCreated!!.call(copy)
      }
    }
  }

  override fun saveProject(
    toSave: Project,
    onProjectSaved: Action1<Project>,
    onError: Consumer<Throwable>
  ) {
    // Does nothing unless the project is already saved. The updated result is copied into a fresh
    // Project, which is passed to onProjectSaved; there is no observeOn, so callbacks run on
    // whatever scheduler updateProject emits on.
    if (toSave.isSaved()) {
      val project = Project()
      subscriptions.add(ProjectSubscriptions.SAVE_PROJECT) {
        DataLayer.projects().updateProject(toSave)
          .subscribe(Consumer<Project> { savedProject ->
            savedProject.copyIn(project)
          }, onError, Action {
            onProjectSaved.call(project)
            ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PROJECTS)
          })
      }
    }
  }

  override fun saveProjectConfigurations(
    toSave: Project,
    added: Collection<Configuration>,
    modified: Collection<Configuration>,
    removed: Collection<Configuration>,
    onProjectSaved: Action1<Project>,
    onError: Consumer<Throwable>
  ) {
    if (toSave.isSaved()) {
      // Added and modified configurations are sent as lists of instance ids, while removed ones
      // are sent as Configuration objects.
      val addedIds: ArrayList<Long> = Lists.newArrayList<Long>()
      for (c in added) {
        addedIds.add(c.instanceId())
      }
      val modifiedIds: ArrayList<Long> = Lists.newArrayList<Long>()
      for (c in modified) {
        modifiedIds.add(c.instanceId())
      }
      // With nothing added, modified or removed, no update is made and onProjectSaved never runs.
      if (!addedIds.isEmpty() || !modifiedIds.isEmpty() || !removed.isEmpty()) {
        val project = Project()
        subscriptions.add(ProjectSubscriptions.SAVE_PROJECT) {
          DataLayer.projects().updateProjectConfigurations(toSave, addedIds, modifiedIds, removed)
            .observeOn(ServiceLocator.controllerApp().mainScheduler)
            .subscribe(Consumer<Project> { savedProject ->
              savedProject.copyIn(project)
            }, onError, Action {
              onProjectSaved.call(project)
              ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PROJECTS)
            })
        }
      }
    }
  }

  /**
   * Unlike saveProject, this does not check isSaved. On completion, the project is also saved in
   * the app if the main controller is active.
   */
  override fun saveProjectInfo(toSave: Project) {
    subscriptions.add(ProjectSubscriptions.SAVE_PROJECT) {
      DataLayer.projects().updateProjectInfo(toSave)
        .observeOn(ServiceLocator.controllerApp().mainScheduler)
        .subscribe(Action {
          ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PROJECTS)
          if (mainController.isActive) {
            mainController.app.saveProject(toSave)
          }
        }, Consumer<Throwable> { throwable ->
          ServiceLocator.controllerApp().showError(ErrorBuilder.error(throwable).with(toSave).build())
        })
    }
  }

  override fun saveBaseCapture(
    baseCapture: BaseCapture,
    savingModes: Array<EnvironmentData.CaptureSavingMode>,
    onError: Consumer<Throwable>
  ) {
    // Only captures with a positive id are saved, and only errors go to onError.
    if (baseCapture.id() > 0) {
      subscriptions.add(ProjectSubscriptions.SAVE_BASE_CAPTURE) {
        DataLayer.environmentData().saveCapture(baseCapture, savingModes)
          .subscribe(Action {
            ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PROJECTS)
          }, onError)
      }
    }
  }

  override fun emptyProjectNow(project: Project, loadAfter: Boolean) {
    val confList: ArrayList<Configuration> = Lists.newArrayList<Configuration>()
    // Each basic configuration is removed from the in-memory project and collected, so the same
    // set can be sent as removed. If there are none, or the project is not saved,
    // saveProjectConfigurations does nothing and the callback never runs.
    val space: Iterator<Configuration> = project.basicConfigurations().iterator()
    while (space.hasNext()) {
      val c: Configuration = space.next()
      confList.add(c)
      project.removeConfiguration(c.instanceId())
    }
    saveProjectConfigurations(project, emptyList(), emptyList(), confList, object : Action1<Project> {
      override fun call(emptiedProject: Project) {
        if (loadAfter && mainController.isActive) {
          // When loading is requested, the project loaded is the one returned by the save, not the
          // project argument.
          mainController.loadProject(emptiedProject)
        }
        ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PROJECTS)
      }
    }, object : Consumer<Throwable> {
      override fun accept(throwable: Throwable) {
        ServiceLocator.controllerApp().showError(ErrorBuilder.warning(throwable).build())
      }
    })
  }

  /**
   * Keys under which asynchronous work is registered in subscriptions.
   */
  enum class ProjectSubscriptions {
    REMOVE,
    CREATE_PROJECT,
    SAVE_PROJECT,
    SAVE_BASE_CAPTURE,
  }

  /**
   * For non-capture projects, when the main controller is active, its state takes the new id and
   * the app saves the project. A visible toolbox is hidden either way. The base callback runs
   * whether or not the controller is active.
   */
  private fun onProjectCreated(
    project: Project,
    isCaptureProject: Boolean,
    baseCallback: Action1<Project>?
  ) {
    if (mainController.isActive) {
      if (!isCaptureProject) {
        mainController.app.state.project.setId(project.id())
        mainController.app.saveProject(project)
      }
      if (mainController.toolbox.isVisible()) {
        mainController.toolbox.show(ConfiguratorUI.Toolbox.NO_TOOLBOX)
      }
    }
    if (baseCallback != null) {
      baseCallback.call(project)
    }
  }
}
