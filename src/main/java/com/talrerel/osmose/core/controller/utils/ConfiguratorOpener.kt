/*
 * Opens the 3D configurator for a single configuration, a furniture's default or neighbouring
 * configuration, a replacement, a predefined or saved project file, or just a display mode such as
 * AR or white-page photo taking. Each public entry point builds a fresh ProjectState with a load
 * mode, and sometimes a Mode3d. Paths carrying configurations or projects go through displayState,
 * which checks that each configuration has a model or parametric file on the computation scheduler
 * and then calls display on the app's main scheduler. The mode-only paths call display directly.
 * display either pushes the state into a ready app or opens and shows the configurator in the
 * state's mode.
 */
package com.talrerel.osmose.core.controller.utils

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.exceptions.NetworkException
import com.talrerel.osmose.core.controller.exceptions.NoModelException
import com.talrerel.osmose.core.controller.exceptions.VersionTooHighException
import com.talrerel.osmose.core.controller.exceptions.VersionTooLowException
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.datalayer.exceptions.BrokenProjectException
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.geometry.Transform
import com.talrerel.osmose.core.geometry.Vector32
import com.talrerel.osmose.core.geometry.Quaternion2
import com.talrerel.osmose.core.tools.interfaces.Action0
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

/*
 * This class is useful for controllers requiring to open
 * the Configurator. It opens the Configurator in the right mode,
 * and in the right state.
 */
object ConfiguratorOpener {

    //region Public methods
    /**
     * @param configuration to display in the default configurator mode.
     * @param loadMode the load mode which might enable startup animation if needed.
     */
    @JvmStatic
    fun displayConfig(
        subscriptions: SubscriptionHelper,
        configuration: Configuration,
        loadMode: ProjectState.LoadMode,
        onTerminate: Optional<Action0>,
        onError: Consumer<Throwable>
    ) {
        // Handle predefined projects.
        if (configuration.predefinedProject() != null) {
            // A predefined project is loaded from its project file rather than displayed as a
            // configuration, so the generic path below is skipped by the return. The work runs on
            // the io scheduler under its own subscription key, and onTerminate is not invoked on
            // this branch.
            subscriptions
                    .set(Subscriptions.PREDEFINED_PROJECT_DOWNLOAD) {
                        Completable.fromAction {
                            // The Optional returned for the predefined project file is absent when
                            // the file cannot be obtained. That case becomes a NetworkException,
                            // which reaches onError through the subscribe call.
                            val projectFile = Model.files()
                                    .file(configuration
                                            .predefinedProject().projectFile())
                            if (projectFile.isPresent) {
                                // Reading and displaying happen in a further subscription inside
                                // readAndDisplayProject, so this Completable completes once that
                                // read has been started.
                                ConfiguratorOpener.readAndDisplayProject(subscriptions,
                                        File(projectFile.get()), loadMode, onError)
                            } else {
                                throw NetworkException("No connection when trying to download predefined project file")
                            }
                        }.subscribeOn(Schedulers.io())
                                .subscribe({ }, onError)
                    }
            return
        }
        // All other configurations are common.
        val state = ProjectState()
        state.setLoadMode(loadMode)
        state.project.addConfiguration(configuration)
        displayState(subscriptions, onTerminate, onError, state)
    }

    @JvmStatic
    fun replaceConfig(
        subscriptions: SubscriptionHelper,
        toReplace: Configuration,
        replacement: Configuration,
        onTerminate: Optional<Action0>,
        onError: Consumer<Throwable>
    ): Optional<Configuration> {
        // When the app is not ready nothing is displayed, the error goes to onError, and an absent
        // Optional is returned.
        if (ServiceLocator.controllerApp().isReady) {
            var loadMode = ProjectState.LoadMode.REPLACE_CONFIGURATIONS_NO_TRANSFORMATIONS
            // Placement is kept only when both structures share the transformation flag and the
            // support. For example, a replacement with a different support keeps its own
            // transformations and uses the NO_TRANSFORMATIONS load mode.
            if (replacement.structure().transformationFlag() == toReplace.structure().transformationFlag()
                    && replacement.structure().support() == toReplace.structure().support()) {
                replacement.setTransformations(toReplace.transformations())
                loadMode = ProjectState.LoadMode.REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS
            }
            val state = ProjectState()
            state.setLoadMode(loadMode)
            // Recording the replaced configuration lets the displayed state know which existing
            // configuration the new one takes over from.
            state.toReplace.add(toReplace)
            // addConfiguration returns an index, which is used to hand back the configuration as
            // held by the state. It is returned right away, before the asynchronous validation and
            // display have run.
            val configIndex = state.project.addConfiguration(replacement)
            displayState(subscriptions, onTerminate, onError, state)
            return state.configurationAt(configIndex)
        } else {
            try {
                // Consumer.accept declares a checked Exception, so any failure inside the callback
                // is rethrown wrapped in a RuntimeException.
                onError.accept(
                        IllegalStateException("Cannot replace a configuration : configurator is not ready"))
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

            return Optional.absent()
        }
    }

    /**
     * Display the default configuration for a furniture.
     *
     * @param furnitureId to display.
     * @param loadMode    the load mode which might enable start-up animation if needed.
     */
    @JvmStatic
    fun displayDefaultConfig(
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        parametricInformation: Optional<ParametricInformation>,
        loadMode: ProjectState.LoadMode,
        onTerminate: Optional<Action0>,
        onError: Consumer<Throwable>
    ) {
        // ConfigurationLoader resolves the furniture's configuration asynchronously, and each
        // resulting configuration is passed to displayConfig with the same callbacks.
        ConfigurationLoader
                .load(furnitureId,
                        parametricInformation,
                        subscriptions,
                        Consumer { configuration ->
                            displayConfig(subscriptions,
                                    configuration, loadMode, onTerminate, onError)
                        },
                        onError)
    }

    @JvmStatic
    fun displayNextConfiguration(
        subscriptions: SubscriptionHelper,
        furniture: Furniture,
        onError: Consumer<Throwable>
    ) {
        // The offset of 1 asks for the next furniture of the same category. Next and previous
        // share one subscription key, and the neighbour is shown as a clean load with no
        // parametric information and no onTerminate.
        subscriptions.set(Subscriptions.NEXT_PREVIOUS_CONFIGURATION) {
            DataLayer
                    .furnitures()
                    .getNeighbourOfSameCategory(furniture, 1)
                    .subscribe({ next ->
                        displayDefaultConfig(
                                subscriptions,
                                next.id(),
                                Optional.absent(),
                                ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Optional.absent(),
                                onError
                        )
                    }, onError)
        }
    }

    /**
     * Reads and display project.
     *
     * @param projectFile to read.
     * @param onError     callback in case of problem.
     */
    @JvmStatic
    fun readAndDisplayProject(
        subscriptions: SubscriptionHelper,
        projectFile: File,
        loadMode: ProjectState.LoadMode,
        onError: Consumer<Throwable>
    ) {
        // Only the success and failure callbacks are supplied here; reading the file is left to
        // ConfiguratorUtils.readProject.
        ConfiguratorUtils.readProject(subscriptions, projectFile,
                Consumer { project ->
                    project.removeAllIds() // Duplicated project.
                    // Ids are stripped so the loaded project is handled as a copy. Errors while
                    // displaying it are shown to the user through showError and are not passed to
                    // the caller's onError.
                    displayProject(subscriptions, Consumer { throwable ->
                        ServiceLocator.controllerApp().showError(ErrorBuilder.Builder.build(throwable).action)
                    }, project, loadMode)
                },
                Consumer { throwable ->
                    val builder = ErrorBuilder.Builder.build(throwable)
                    // Matching is on the exact runtime class, so a subclass of these exceptions
                    // falls into the else branch and keeps the builder's default message.
                    val userMessage = when (throwable::class.java) {
                        VersionTooHighException::class.java -> {
                            // Only the too-high version case adds the parts action, alongside the
                            // message asking for an app update.
                            builder.showPartsAction()
                            Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE
                        }
                        VersionTooLowException::class.java -> {
                            Strings.ERROR_PROJECT_VERSION_UNREADABLE
                        }
                        BrokenProjectException::class.java -> {
                            Strings.ERROR_PROJECT_INVALID
                        }
                        else -> null
                    }
                    // A null message leaves whatever message ErrorBuilder built from the
                    // throwable.
                    userMessage?.let { message ->
                        builder.withMessage(Model.instance().text(message))
                    }
                    ServiceLocator.controllerApp().showError(builder.action)
                    // Read failures are both shown to the user and forwarded to the caller.
                    onError.accept(throwable)
                })
    }

    @JvmStatic
    fun displayPreviousConfiguration(
        subscriptions: SubscriptionHelper,
        furniture: Furniture,
        onError: Consumer<Throwable>
    ) {
        // The offset of -1 asks for the previous furniture of the same category. The key is shared
        // with displayNextConfiguration.
        subscriptions.set(Subscriptions.NEXT_PREVIOUS_CONFIGURATION) {
            DataLayer
                    .furnitures()
                    .getNeighbourOfSameCategory(furniture, -1)
                    .subscribe({ previous ->
                        displayDefaultConfig(
                                subscriptions,
                                previous.id(),
                                Optional.absent<ParametricInformation>(),
                                ProjectState.LoadMode.CLEAN_LOAD_CONFIG,
                                Optional.absent<Action0>(), onError)
                    }, onError)
        }
    }

    /**
     * @param project to display in the default configurator mode.
     * @param loadMode the load mode which might enable start-up animation if needed.
     */
    @JvmStatic
    fun displayProject(
        subscriptions: SubscriptionHelper,
        onError: Consumer<Throwable>,
        project: Project,
        loadMode: ProjectState.LoadMode? = null,
        isFirstProjectDisplay: Boolean = false
    ) {
        // An explicit load mode always wins. Without one, a first display uses NO_TRANSFORMATIONS
        // and any later display uses WITH_TRANSFORMATIONS.
        var loadMode = loadMode
        if (loadMode == null) {
            if (isFirstProjectDisplay) {
                loadMode = ProjectState.LoadMode.CLEAN_LOAD_PROJECT_NO_TRANSFORMATIONS
            } else {
                loadMode = ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
            }
        }

        val state = ProjectState()
        state.setProject(project)
        state.setLoadMode(loadMode)
        if (isFirstProjectDisplay) {
            // On a first display, each configuration's transformation is replaced even if the
            // caller passed an explicit load mode.
            for (configuration in state.project.configurations.values) {
                // Each configuration gets a Transform built from a freshly constructed Vector32
                // and Quaternion2, discarding any stored placement.
                configuration.setTransformations(Transform(Vector32(), Quaternion2()))
            }
        }

        // Project display has no onTerminate, and failures go only to the given onError.
        displayState(subscriptions, Optional.absent<Action0>(), onError, state)
    }

    /** Displays a freshly created project, resetting the transformations of its configurations. */
    @JvmStatic
    fun displayProjectAfterCreation(
        subscriptions: SubscriptionHelper,
        onError: Consumer<Throwable>,
        project: Project
    ) {
        displayProject(subscriptions, onError, project, isFirstProjectDisplay = true)
    }

    /** Opens the configurator in the mode matching the current catalog. */
    @JvmStatic
    fun displayConfigurator() {
        val catalog = DataLayer.catalogs().mainCatalog(false)
        // When there is no main catalog the configurator opens as a viewer; otherwise the mode
        // comes from the catalog.
        displayConfigurator(if (catalog == null) Mode3d.VIEWER else ConfiguratorUtils.modeOf(catalog))
    }

    @JvmStatic
    fun displayAR() {
        // When AR is not available the configurator falls back to VIEWER mode.
        displayConfigurator(if (ModelConfiguration.isARAvailable) Mode3d.AR else Mode3d.VIEWER)
    }

    @JvmStatic
    fun displayWhitePagePhotoTaking() {
        // The state carries an empty project and a forced WHITEPAGE_CAMERA mode, and it bypasses
        // validation by calling display directly.
        val state = ProjectState()
        state.setLoadMode(ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS)
        state.setMode3d(Optional.of(Mode3d.WHITEPAGE_CAMERA))
        display(state)
    }

    //endregion Public methods

    //region Private methods

    private fun displayConfigurator(mode3d: Mode3d) {
        val state = ProjectState()
        state.setLoadMode(ProjectState.LoadMode.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS)
        state.setMode3d(Optional.of(mode3d))
        display(state)
    }

    private fun display(state: ProjectState) {
        // The mode is computed before the load mode may change below, and it is used only when the
        // configurator has to be opened.
        val mode3d = ConfiguratorUtils.modeOf(state)
        // Every configuration that has furniture has its default variant reset before display.
        for (configuration in state.project.allConfigurations()) {
            if (configuration.hasFurniture()) {
                configuration.furniture().resetDefaultVariant()
            }
        }
        // With a ready app the session is reset and the state is handed to the running app. The
        // open-and-show path below is only for an app that is not ready.
        if (ServiceLocator.controllerApp().isReady) {
            ServiceLocator.controllerApp().session().reset()
            if (ServiceLocator.controllerApp().isConfiguratorShown()) {
                // The downgrade to a clean load only applies while the configurator is shown, when
                // the mode is exactly ADD_CONFIGURATIONS, the environment is a 3D room, and the
                // setting for displaying room configurations is off.
                if (!state.loadMode.isClean
                        && state.loadMode == ProjectState.LoadMode.ADD_CONFIGURATIONS
                        && state.project.environment().type() == EnvironmentType.ROOM_3D
                        && !ServiceLocator.controllerApp().settings().configuration.displayRoomConfiguration()) {
                    // Rooms are reloaded cleanly when they should not be displayed with added configurations.
                    state.setLoadMode(ProjectState.LoadMode.CLEAN_LOAD_CONFIG)
                }
            }
            ServiceLocator.controllerApp().display(state)
            return
        }
        // open receives the mode computed from the state before showConfigurator makes it visible.
        ServiceLocator.controllerApp().open(mode3d, state)
        ServiceLocator.controllerApp().showConfigurator()
    }

    private fun displayState(
        subscriptions: SubscriptionHelper,
        onTerminate: Optional<Action0>,
        onError: Consumer<Throwable>,
        state: ProjectState
    ) {
        // Every call here uses the same literal key, so all validated displays share a single slot
        // in the SubscriptionHelper.
        subscriptions.set("ConfiguratorOpennerKey") {
            // Validation is subscribed on the computation scheduler, while display and onTerminate
            // run on the app's main scheduler. onTerminate runs on both success and error.
            getStateValidity(state)
                    .flatMap { stateValidation ->
                        when (stateValidation) {
                            // A valid state is passed on unchanged. A missing model becomes a
                            // NoModelException with the localized no-model text, and any other
                            // result becomes a generic localized error.
                            StateValidation.VALID -> Observable.just(state)
                            StateValidation.NO_MODEL_ERROR -> Observable.error<ProjectState>(
                                    NoModelException(Model.instance().text(Strings.ERROR_NO_MODEL)))
                            else -> Observable.error<ProjectState>(
                                    RuntimeException(Model.instance().text(Strings.ERROR_GENERIC)))
                        }
                    }.subscribeOn(Schedulers.computation())
                    .observeOn(ServiceLocator.controllerApp().mainScheduler)
                    .doOnTerminate { if (onTerminate.isPresent) onTerminate.get().call() }
                    .subscribe({ stateToDisplay ->
                        try {
                            // Exceptions thrown while displaying are caught and sent to onError,
                            // because the subscription's own error handler is not reached from
                            // this callback.
                            display(stateToDisplay)
                        } catch (e: Exception) {
                            onError.accept(e)
                        }
                    }, onError)
        }
    }

    /** A state is valid when each of its configurations has a model or parametric document. */
    private fun getStateValidity(state: ProjectState): Observable<StateValidation> {
        // A state with no configurations, such as an empty project, is valid without checking
        // anything.
        if (state.project.allConfigurations().isEmpty()) {
            return Observable.just(StateValidation.VALID)
        }
        // Each configuration maps to one result, and reduce keeps the first non-valid one. For
        // example, VALID, NO_MODEL_ERROR, VALID reduces to NO_MODEL_ERROR at the second step and
        // stays there.
        return Observable.fromIterable(state.project.allConfigurations())
                .map { configuration ->
                    if (configuration.structure().models().any { it.fileType() == "model" || it.fileType() == "param" }) {
                        StateValidation.VALID
                    } else {
                        StateValidation.NO_MODEL_ERROR
                    }
                }
                .reduce { stateValidation, stateValidation2 ->
                    if (stateValidation != StateValidation.VALID) {
                        stateValidation
                    } else if (stateValidation2 != StateValidation.VALID) {
                        stateValidation2
                    } else {
                        StateValidation.VALID
                    }
                }
                .switchIfEmpty(Single.just(StateValidation.VALID))
                .toObservable()
    }

    //endregion Private methods

    //region Private classes
    private enum class StateValidation {
        VALID,
        NO_MODEL_ERROR
    }

    /**
     * The subscription keys used with SubscriptionHelper.set, separate from the string key used in
     * displayState.
     */
    private enum class Subscriptions {
        FIRST_CONFIGURATION,
        NEXT_PREVIOUS_CONFIGURATION, // Subscriptions to these calls should not send both
        // configuratorOpener display calls
        PREDEFINED_PROJECT_DOWNLOAD
    }

    //endregion Private classes
}
