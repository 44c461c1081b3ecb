/*
 * Declares the configurator's project operations: creating a project from a ProjectState and
 * entered info or from a capture, saving it whole or by its changed configurations, and preparing
 * and finalizing it for sending. Every method returns nothing, so results come back through the
 * Action1 and Consumer callbacks passed in. finalizeProject takes the same photo and source that
 * ConfiguratorProjectListener.onProjectReadyToFinalize receives.
 */
package com.talrerel.osmose.core.controller.projects

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.BaseController
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.tools.interfaces.Action1
import io.reactivex.functions.Consumer
import java.io.File

/**
 * The user's projects: created from the configurator's state or a capture, saved, emptied, and
 * finalized for sending.
 */
interface ProjectController : BaseController {
    /**
     * Takes a non-null source, while finalizeProject accepts a null one.
     */
    fun prepareProjectForSend(version: SenderVersion, source: ConfiguratorInputsListener.Inputs)

    fun finalizeProject(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs?)

    fun createProject(originState: ProjectState, creationInfo: ProjectCreationInfo)

    fun createProjectFromScratch(originState: ProjectState, creationInfo: ProjectCreationInfo)

    /**
     * The capture overloads report the created project through onProjectCreated rather than
     * through a return value.
     */
    fun createProject(originState: ProjectState, userCapture: UserCapture, onProjectCreated: Action1<Project>)

    fun createProject(originState: ProjectState, whitePageCapture: WhitePageCapture, onProjectCreated: Action1<Project>)

    fun createHiddenMainProject(project: Project)

    fun saveProject(toSave: Project, onProjectSaved: Action1<Project>, onError: Consumer<Throwable>)

    /**
     * Takes the configurations split into added, modified and removed, unlike saveProject, which
     * gets only the project.
     */
    fun saveProjectConfigurations(
        toSave: Project,
        added: Collection<Configuration>,
        modified: Collection<Configuration>,
        removed: Collection<Configuration>,
        onProjectSaved: Action1<Project>,
        onError: Consumer<Throwable>
    )

    fun saveProjectInfo(toSave: Project)

    /**
     * savingModes is an array, so several CaptureSavingMode values can be passed for one capture.
     */
    fun saveBaseCapture(
        baseCapture: BaseCapture,
        savingModes: Array<EnvironmentData.CaptureSavingMode>,
        onError: Consumer<Throwable>
    )

    /** Removes every configuration of the project, then opens it in the configurator if asked. */
    fun emptyProjectNow(project: Project, loadAfter: Boolean)
}
