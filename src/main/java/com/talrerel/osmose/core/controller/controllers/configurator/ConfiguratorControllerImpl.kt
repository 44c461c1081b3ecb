package com.talrerel.osmose.core.controller.controllers.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.callbacks.TrackingStates
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController.OfflineButtonState
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController.SavedStateKeys
import com.talrerel.osmose.core.controller.configurator.ConfiguratorControllerLifecycle
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.controller.configurator.ConfiguratorScreenshot
import com.talrerel.osmose.core.controller.configurator.ConfiguratorScreenshotImpl
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI
import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorCaptures
import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorCapturesImpl
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs
import com.talrerel.osmose.core.controller.listeners.ConfiguratorARListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.controller.configurator.SelectionSubscriber
import com.talrerel.osmose.core.controller.configurator.ViewFinderStatusConsumer
import com.talrerel.osmose.core.controller.listeners.ConfiguratorCaptureListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorProjectListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorSettingsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorScreenshotListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.preload.PartChangeRequest
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList
import com.talrerel.osmose.core.controller.exceptions.LineEditException
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.controller.utils.TypeConverter
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData
import com.talrerel.osmose.core.configurator.loading.ConfiguratorModel
import com.talrerel.osmose.core.cache.factory.CacheState
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import com.talrerel.osmose.core.configurator.loading.DownloadModelAction
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.talrerel.osmose.core.controller.configurator.screen.ConfiguratorController as SceneSubscriptions
import com.talrerel.osmose.core.controller.configurator.screen.moveConfiguration
import com.talrerel.osmose.core.controller.ui.configurator.ConfiguratorController as CaptureSubscriptions
import com.talrerel.osmose.core.geometry.Transform
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Rectangle

/**
 * This class is responsible of the interaction between the 3D engine and the rest of the UI.
 */
class ConfiguratorControllerImpl : BaseControllerImpl(), ConfiguratorController {
    /** What the configurator shows: the project state it loaded, its 3D mode, the path editor's actions. */
    inner class State {
        var projectState = ProjectState()
            set(value) {
                field = value
                configuratorState.projectState = value
                configuratorState.project = value.project
            }
        var mode3d: Mode3d
            get() = configuratorState.mode
            set(value) {
                configuratorState.mode = value
            }

        /** The capture being edited, when there is one. */
        var capture: Optional<BaseCapture> = Optional.absent()
        private var possibleActions: Array<PolylineHandler.Action> = emptyArray()

        fun setPossibleActions(actions: Array<PolylineHandler.Action>) {
            possibleActions = actions
        }

        fun possibleActions(): Array<PolylineHandler.Action> = possibleActions

        /**
         * An editor's result: the project's capture takes its photos (a page edited again moved its photo), stored with
         * the project.
         */
        fun setCapture(capture: BaseCapture) {
            this.capture = Optional.of(capture)
            val kept = projectState.project.environment().currentBaseCapture().orNull() ?: return
            kept.setPhoto(capture.photo)
            kept.setOriginalPhoto(capture.originalPhoto)
            ServiceLocator.projects().saveBaseCapture(kept, arrayOf(EnvironmentData.CaptureSavingMode.PHOTO, EnvironmentData.CaptureSavingMode.ORIGINAL_PHOTO),
                Consumer { ServiceLocator.controllerApp().showError(ErrorBuilder.error(it).with(projectState.project).build()) })
        }

        /** The project state the scene displays. */
        fun displayed(): ProjectState = projectState

        /** Where the scene put configurations while a load ran, by instance id: taken once it ends. */
        val backupTransformations = HashMap<Long, Transform>()

        /** The configurator that shows the displayed project. */
        val controller: ConfiguratorControllerImpl
            get() = this@ConfiguratorControllerImpl

        /** The configuration of the instance id takes the transformations the scene gave it, if among them. */
        fun applyTransformations(configurationId: Long, transformations: Map<Long, Transform>) {
            val transformation = transformations[configurationId] ?: return
            projectState.project.moveConfiguration(configurationId, transformation)
        }
    }

    /** The app's side as the controllers see it: its settings (the 3D mode in use) and its state. */
    inner class App {
        val settings: Mode3d
            get() = this@ConfiguratorControllerImpl.state.mode3d
        val state: ProjectState
            get() = this@ConfiguratorControllerImpl.state.projectState

        /** Keeps the saved project as the one the configurator shows. */
        fun saveProject(project: Project) {
            setProject(project)
        }
    }

    /** The views attached to the configurator, by what they listen to. */
    inner class Listeners {
        val inputListeners = CopyOnWriteArrayList<ConfiguratorInputsListener>()
        val globalListeners = CopyOnWriteArrayList<ConfiguratorGlobalListener>()
        val projectListeners = CopyOnWriteArrayList<ConfiguratorProjectListener>()
        val captureListeners = CopyOnWriteArrayList<ConfiguratorCaptureListener>()
        val arListeners = CopyOnWriteArrayList<ConfiguratorARListener>()
        val settingsListeners = CopyOnWriteArrayList<ConfiguratorSettingsListener>()
        val uiListeners = CopyOnWriteArrayList<ConfiguratorUIListener>()
        val screenshotListeners = CopyOnWriteArrayList<ConfiguratorScreenshotListener>()

        fun add(listener: Any) {
            if (listener is ConfiguratorInputsListener) inputListeners.addIfAbsent(listener)
            if (listener is ConfiguratorGlobalListener) globalListeners.addIfAbsent(listener)
            if (listener is ConfiguratorProjectListener) projectListeners.addIfAbsent(listener)
            if (listener is ConfiguratorCaptureListener) captureListeners.addIfAbsent(listener)
            if (listener is ConfiguratorARListener) arListeners.addIfAbsent(listener)
            if (listener is ConfiguratorSettingsListener) settingsListeners.addIfAbsent(listener)
            if (listener is ConfiguratorUIListener) uiListeners.addIfAbsent(listener)
            if (listener is ConfiguratorScreenshotListener) screenshotListeners.addIfAbsent(listener)
            if (listener is ConfiguratorContextualEventsListener) configuratorState.contextualListeners.addIfAbsent(listener)
            if (listener is ConfiguratorButtonsListener) configuratorState.buttonsListeners.addIfAbsent(listener)
        }

        fun remove(listener: Any) {
            for (list in listOf(inputListeners, globalListeners, projectListeners, captureListeners, arListeners, settingsListeners, uiListeners, screenshotListeners)) {
                list.remove(listener)
            }
            configuratorState.contextualListeners.remove(listener)
            configuratorState.buttonsListeners.remove(listener)
        }
    }

    /** Whether the screen waits on an engine command (a camera or mask save), so no second one starts. */
    class ScreenState {
        var isBusy = false
            private set

        fun setBusy() {
            isBusy = true
        }

        /** The command answered: the screen takes inputs again. */
        fun refresh() {
            isBusy = false
        }
    }

    /** Whether a capture effect's native processing runs, with its dialog shown meanwhile. */
    inner class Processing {
        private var running = false

        fun isRunning(): Boolean = running

        fun setRunning(running: Boolean) {
            this.running = running
            dialogManager.displayProcessingDialog(false)
        }

        fun stop() {
            running = false
            dialogManager.closeDialog(Dialogs.DialogType.PROCESSING)
        }
    }

    /** The project states the configurator holds: the one loaded, and the one waiting for its screen to start. */
    inner class States {
        val loaded: ProjectState
            get() = state.projectState
        val pending: ProjectState?
            get() = pendingState?.second
    }

    /** Loads the project states it is given in the configurator. */
    inner class ProjectLoader {
        fun load(projectState: ProjectState) {
            setState(projectState)
        }
    }

    /** Puts the state's project in the 3D scene. */
    inner class Loader {
        /** The scene's load, whose operation is in progress until its models are in. */
        internal val progress: ConfiguratorModel
            get() = model

        /**
         * The engine the last start loaded into, none before a 3D view's engine ran (EngineCommands.isReady): a later
         * 3D view's engine (an earlier screen's may still be set at the start) loads once its first frame enables the camera.
         */
        internal var engine: CommandFactory? = null

        fun start() {
            engine = CommandFactory.instance
            if (engine != null) loadProject(state.projectState.project)
        }
    }

    /** While locked, the configurator shows no dialog and closes none. */
    class LockManager {
        @Volatile
        var isLocked = false
    }

    /** The 3D engine as the configurator drives it. */
    class Engine {
        /** Lets the user touch the scene, or not; animate is for a view that shows the change. */
        fun setInteractionEnabled(enabled: Boolean, animate: Boolean) {
            EngineCommands.setFeatureEnabled(FailureLogger, enabled)
        }
    }

    /** The part choosers: refreshed, the screens showing them show the configuration's choice again. */
    class Chooser {
        fun refresh() {
            ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PART_CHOOSER_SELECTION)
        }
    }

    val state = State()
    val partManager = PartManager(this)
    val chooser = Chooser()
    val lockManager = LockManager()
    val screenState = ScreenState()
    val processing = Processing()
    val engine = Engine()
    internal val model = ConfiguratorModel()
    val app = App()
    val listeners = Listeners()
    val loader = Loader()
    val projectLoader = ProjectLoader()
    override val dialogManager = Dialogs()
    val configuratorState = ConfiguratorState()
    private val scene = SceneSubscriptions(this)
    private val captureResults = CaptureSubscriptions(this)

    /** The project whose environment (its captures) the capture editors edit. */
    val environmentProvider: Project
        get() = model.project.environmentHolder
    private var uiView: ConfiguratorUI? = null
    val ui: ConfiguratorUI
        get() = uiView!!
    val screenshots: ConfiguratorScreenshot = ConfiguratorScreenshotImpl { state.projectState.project }
    /** The choosers' helper and the capture editors, bound by their own classes once built. */
    lateinit var helper: ConfiguratorHelper
    lateinit var captures: ConfiguratorCaptures

    /** Whether the lines saved on a capture switch the 3D mode to the capture's own. */
    var syncMode3d = true

    /** True while a view of the configurator is attached. */
    val isActive: Boolean
        get() = uiView != null

    override val isReady: Boolean
        get() = isActive

    /** The toolbox the configuration screen shows. */
    val toolbox: ConfiguratorUI
        get() = ui

    private var pendingState: Pair<Mode3d?, ProjectState>? = null

    init {
        dialogManager.controller = this
        model.controller = this
        captures = ConfiguratorCapturesImpl().also { it.bindWithController(this) }
    }

    /** The controller's running work, each under its key. */
    fun subscriptions() = subscriptions

    fun stateOf() = States()

    fun setMode3d(mode3d: Mode3d) {
        set3DMode(mode3d)
    }

    /**
     * Shows the project in the configurator: the models of its configurations, with their
     * accessories and shades, are downloaded when missing and loaded in the 3D engine; a newer
     * load replaces a running one.
     */
    fun loadProject(project: Project) {
        setProject(project)
        model.m3dState = ConfiguratorModel.View3DState.LOADING
        subscriptions[LOAD_PROJECT] = DownloadModelAction(model, state.projectState)
    }

    /** The project's models are in the scene; the project's and the price buttons follow the project shown. */
    internal fun onSceneLoaded() {
        model.m3dState = ConfiguratorModel.View3DState.LOADED
        for ((configurationId, transformation) in state.backupTransformations) {
            state.projectState.project.moveConfiguration(configurationId, transformation)
        }
        state.backupTransformations.clear()
        if (isActive) dialogManager.setLoadingFinished()
        for (listener in configuratorState.buttonsListeners) {
            listener.updateProjectRelatedButtons()
            listener.updatePriceToggle()
        }
        for (listener in listeners.globalListeners) {
            listener.on3DmodeDisplayed()
        }
        // The screen's album (its side view, where the app has one) shows the last furniture's photos.
        if (ModelConfiguration.enableConfiguratorAlbum) for (listener in listeners.uiListeners) listener.updateAlbum()
    }

    /**
     * The project is shown as it now is. Its configurations changed in the scene itself (moved
     * there), which already shows them so: the views of the project's state are told.
     */
    fun show(
        project: Project,
        clean: Boolean,
        added: List<Configuration>,
        updated: List<Configuration>,
        removed: List<Long>,
        updateAll: Boolean,
    ) {
        setProject(project)
        for (listener in configuratorState.buttonsListeners) listener.updateProjectRelatedButtons()
    }

    override fun attach(listener: Any) {
        super.attach(listener)
        if (listener is ConfiguratorUI) uiView = listener
        listeners.add(listener)
    }

    override fun detach(listener: Any) {
        super.detach(listener)
        if (listener === uiView) uiView = null
        listeners.remove(listener)
    }

    override fun setState(state: ProjectState) {
        // A load that is not clean goes over the project shown: its configurations join those shown, in place of
        // those they replace, under instance ids the shown project has free.
        if (!state.loadMode.isClean) {
            val shown = this.state.projectState.project
            for (replaced in state.toReplace) shown.removeConfiguration(replaced.instanceId())
            for (added in state.project.allConfigurations()) shown.addConfiguration(added.apply { setInstanceId(-1) })
            state.project = shown
        }
        this.state.projectState = state
        // Without a mode asked for, a project on a photo or a white page is shown in the mode its environment requires.
        val mode3d = state.mode3d.or(state.project.environment().type().required3dMode())
        if (mode3d.isPresent) set3DMode(mode3d.get())
        loader.start()
    }

    override fun setPendingState(mode3d: Mode3d?, state: ProjectState) {
        pendingState = Pair(mode3d, state)
    }

    override fun setProject(project: Project) {
        state.projectState.project = project
        configuratorState.project = project
    }

    override fun selectAccessory(selectedAccessory: Accessory, alreadySelected: Boolean, alwaysOpenShades: Boolean) {
    }

    override fun set3DMode(mode3d: Mode3d): Boolean {
        if (state.mode3d == mode3d) return false
        val previous = state.mode3d
        state.mode3d = mode3d
        // The white page camera shows over the 3D view while its mode lasts.
        for (screen in listeners.uiListeners) {
            if (mode3d == Mode3d.WHITEPAGE_CAMERA) screen.showWhitePageCamera()
            else if (previous == Mode3d.WHITEPAGE_CAMERA) screen.hideWhitePageCamera()
        }
        for (listener in listeners.globalListeners) {
            listener.on3DmodeChanged()
        }
        if (EngineCommands.isReady()) loadEditor(mode3d)
        return true
    }

    /**
     * An editor opens on the photo of the project's capture with what the project keeps of it: its mask in the mask
     * editor and the eraser, its lines in the line editor.
     */
    private fun loadEditor(mode3d: Mode3d) {
        val capture = state.projectState.project.environment().currentBaseCapture()
        val photo = if (capture.isPresent) capture.get().photoToDisplay() else Optional.absent()
        if (!photo.isPresent) return
        when (mode3d) {
            Mode3d.MASK_EDITOR, Mode3d.ERASER ->
                EngineCommands.editorLoad(Pixmap(FileHandle(photo.get())), capture.get().mask().maskAsString.orNull())
            Mode3d.LINE_EDITOR -> EngineCommands.editorApplyMask(Pixmap(FileHandle(photo.get())), capture.get().lines().orNull())
            else -> {}
        }
    }

    override fun setCameraEnabled(enabled: Boolean) {
        engine.setInteractionEnabled(enabled, false)
        if (enabled) applyRenderSettings()
        // A new 3D view's engine takes the multi-selection as the button left it.
        if (enabled) setMultiSelection(configuratorState.multiSelection)
        if (enabled && loader.engine !== CommandFactory.instance) loader.start()
    }

    /**
     * The engine, once ready, takes the app's settings: its flags for the camera's collisions, the points' mobility,
     * the furniture's adjustment, the highlight, the scene's scale, the magnetism and the alignment from behind; the
     * initial position factor as the camera's zoom; the camera's default picker; the 3D view's size as every zone;
     * and the configurator's menu state.
     */
    private fun applyRenderSettings() {
        val app = ServiceLocator.controllerApp()
        val size = ServiceLocator.getInstance().getVirtualWindowSize()
        val screen = Rectangle(0f, 0f, size.x, size.y)
        EngineCommands.applyRenderSettings(FailureLogger,
            app.isFeatureEnabled(ControllerApp.FeatureFlag.ENABLE_CAMERA_COLLISION),
            app.isFeatureEnabled(ControllerApp.FeatureFlag.DISABLE_POI_MOBILITY),
            app.isFeatureEnabled(ControllerApp.FeatureFlag.ENABLE_FURNITURE_ADJUSTMENT),
            app.isFeatureEnabled(ControllerApp.FeatureFlag.ENABLE_ADVANCED_SELECTION_EFFECT),
            app.isFeatureEnabled(ControllerApp.FeatureFlag.ENABLE_SCENE_SCALE),
            app.isFeatureEnabled(ControllerApp.FeatureFlag.ENABLE_MAGNETISM),
            app.isFeatureEnabled(ControllerApp.FeatureFlag.ENABLE_ALIGNMENT_FROM_BEHIND),
            app.numericSetting(ControllerApp.NumericSetting.CAMERA_INITIAL_POSITION_FACTOR).toFloat(),
            CameraAnimator.PoiDisplayMode.MODERATE, size, screen, screen, screen, app.configuratorSettings())
    }

    override fun setTrackingState(phase: TrackingStates.TrackingPhase) {
        configuratorState.trackingPhase = phase
    }

    override fun helper(): ConfiguratorHelper = helper

    override fun captures(): ConfiguratorCaptures = captures

    override fun lifecycle(): ConfiguratorControllerLifecycle = lifecycle

    override fun ui(): ConfiguratorUI = ui

    /**
     * The offline download's state, from the stored catalog: none stored hides it, documents left
     * to download need a connection, all of them stored make the app usable without one.
     */
    override fun offlineButtonState(): OfflineButtonState =
        when (Database.cache().state(DownloadMode.ALL, true)) {
            CacheState.EMPTY -> OfflineButtonState.HIDDEN
            CacheState.MISSING_DOCUMENTS -> OfflineButtonState.ENABLED
            CacheState.COMPLETE -> OfflineButtonState.DISABLED
        }

    override fun isStarted(): Boolean = dialogManager.isStarted

    override fun canCloseConfigurator(): Boolean = !dialogManager.isDisplayed

    override fun screenshots(): ConfiguratorScreenshot = screenshots

    override fun data(): ConfiguratorState = configuratorState

    override fun goBack(): Boolean {
        if (state.mode3d.needsSpecificEnvironment()) {
            return set3DMode(Mode3d.VIEWER)
        }
        return false
    }

    override fun addConfigurations(configurations: List<Configuration>) {
        for (configuration in configurations) {
            state.projectState.project.addConfiguration(configuration)
        }
    }

    /** The configurations leave the project, the selection and the scene, which shows what is left. */
    override fun removeConfigurations(configurationIds: List<Long>) {
        for (id in configurationIds) {
            state.projectState.project.removeConfiguration(id)
        }
        configuratorState.select(configuratorState.selection - configurationIds, true)
        loadProject(state.projectState.project)
    }

    /** The configuration takes the assembly theme's accessories on its targets; the scene shows it again. */
    override fun loadAssemblyTheme(targetConfigId: Long, theme: AssemblyTheme) {
        val configuration = state.projectState.project.getConfiguration(targetConfigId, false)
        if (!configuration.isPresent) return
        configuration.get().assemblyThemeInstance().loadAtInitialization(theme)
        loadProject(state.projectState.project)
    }

    /**
     * A chooser item picked for the configuration of the instance id: its part (a shade, or an
     * accessory with the targets of the other accessories it replaces) or its theme joins the
     * configuration, which the scene shows again.
     */
    override fun loadItem(
        configInstanceId: Long,
        item: PartChooserItem,
        selfExceptions: List<Long>,
        associatedTargets: List<PartInstance>
    ) {
        when (item.type()) {
            PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                val configuration = state.projectState.project.getConfiguration(configInstanceId, false)
                if (!configuration.isPresent) return
                when (val theme = item.theme()) {
                    is Theme -> configuration.get().themeInstance().loadAtInitialization(theme)
                    is AssemblyTheme -> configuration.get().assemblyThemeInstance().loadAtInitialization(theme)
                }
                loadProject(state.projectState.project)
            }
            else -> {
                val request = PartChangeRequest(this, configInstanceId)
                request.workingCopy = item.part()
                request.mainPart = Optional.of(item)
                request.selfExceptions = selfExceptions
                model.handlePartChange(request, true)
            }
        }
    }

    /** The part leaves the configuration and the scene; silenced, its errors are not shown. */
    override fun removePart(configInstanceId: Long, part: FurniturePart, silenceExceptions: Boolean) {
        val request = PartChangeRequest(this, configInstanceId)
        request.workingCopy = part
        request.isRemoval = true
        request.silent = silenceExceptions
        model.handlePartChange(request, true)
    }

    override fun onInput(input: ConfiguratorInputsListener.Inputs) {
        (captures as ConfiguratorCapturesImpl).onInput(input)
        val project = state.projectState.project
        when (input) {
            // The saved project's menu asks for a new one: an empty project is created and shown
            // (an unsaved project's create button only opens the creation menu).
            ConfiguratorInputsListener.Inputs.PROJECT_CREATE ->
                if (project.isSavedForUser) ServiceLocator.projects().createProject(ProjectState(), ProjectCreationInfo())
            ConfiguratorInputsListener.Inputs.PROJECT_SAVE -> ServiceLocator.projects().saveProject(project,
                { dialogManager.displayDialog(Dialogs.DialogType.PROJECT_SAVED, Optional.absent()) },
                { ServiceLocator.controllerApp().showError(ErrorBuilder.error(it).with(project).build()) })
            // The photo button: the scene's screenshot, which the screen then offers to see and share.
            ConfiguratorInputsListener.Inputs.PHOTO -> screenshots.saveBaseCapture(CaptureHelper.ScreenshotType.SCREENSHOT, input,
                CameraAnimator.CameraSettings(Float.NaN, Float.NaN, Float.NaN))
            // The AR button leaves the 3D view for AR, the 360 button AR for the 3D view.
            ConfiguratorInputsListener.Inputs.SWITCH_3D -> set3DMode(if (state.mode3d == Mode3d.AR) Mode3d.VIEWER else Mode3d.AR)
            ConfiguratorInputsListener.Inputs.POIC -> toggleConfigurationPoints()
            ConfiguratorInputsListener.Inputs.PROJECT_TOP_MULTISELECTION -> setMultiSelection(!configuratorState.multiSelection)
            // The Remove button takes the selected furniture away, unless it is the last of the project and the settings keep it.
            ConfiguratorInputsListener.Inputs.REMOVE_FURNITURE -> if (state.projectState.furnitureAction.let {
                    it == ProjectState.FurnitureAction.REMOVE || it == ProjectState.FurnitureAction.REMOVE_OR_REPLACE }) {
                removeConfigurations(configuratorState.selection)
            }
            else -> {}
        }
        for (listener in listeners.inputListeners) {
            listener.onInput(input)
        }
    }

    /** Whether the scene shows the configuration points, as the points button asked and the 3D view last told. */
    private var configurationPointsShown = false

    /**
     * The points button: the configuration points of the furniture the buttons are about (the one selected, else the
     * project's first) show in the scene, where a tap on one opens its chooser; pressed again, they hide.
     */
    private fun toggleConfigurationPoints() {
        val id = configuratorState.selection.firstOrNull() ?: state.projectState.project.basicConfigurations().firstOrNull()?.instanceId() ?: return
        configurationPointsShown = !configurationPointsShown
        EngineCommands.addAnimation(FailureLogger, id, -1, configurationPointsShown)
        ui.setPOICStatusFrom3D(configurationPointsShown, true)
    }

    /**
     * The multi-selection button: while on, each furniture tapped in the scene joins the selection (tapped again, it
     * leaves it); off, a tap selects that furniture alone. The button shows it.
     */
    private fun setMultiSelection(on: Boolean) {
        configuratorState.multiSelection = on
        EngineCommands.setMultiSelection(FailureLogger, on)
        ui.setMultiselection(on, true)
    }

    override fun resetTracking() {
        for (listener in listeners.arListeners) {
            listener.resetTracking()
        }
    }

    override fun arFilterSettingsUpdated() {
        for (listener in listeners.settingsListeners) {
            listener.arFilterSettingsUpdated()
        }
    }

    override fun cameraSensibilityUpdated() {
    }

    override fun contrastUpdated() {
    }

    override fun luminosityUpdated() {
    }

    override fun postRendererSettingsUpdated() {
    }

    override fun rendererQualityUpdated() {
    }

    override fun saturationUpdated() {
    }

    /** Runs the pending state once the screen starts, and the subscriptions to the engine. */
    private val lifecycle = object : ConfiguratorControllerLifecycle {
        private val disposables = ArrayList<Disposable>()

        override fun start() {
            dialogManager.isStarted = true
            pendingState?.let { (mode3d, pending) ->
                pendingState = null
                if (mode3d != null) set3DMode(mode3d)
                setState(pending)
            }
        }

        override fun attachTo() {}

        override fun create() {
            disposables.add(InfoStatusSubscription().invoke())
            disposables.add(ConfigStatusSubscription().invoke())
            disposables.addAll(captureResults.subscriptions())
            disposables.add(SaveLinesSubscription().invoke())
            disposables.add(SelectionSubscriber(this@ConfiguratorControllerImpl).invoke())
            disposables.add(SceneSubscriptions.TransformationStatusObserver(scene).invoke() as Disposable)
            disposables.add(SceneSubscriptions.ModeConfigStatusObserver(scene).invoke() as Disposable)
            disposables.add(SceneSubscriptions.ModeInfoStatusObserver(scene).invoke() as Disposable)
            disposables.add(RxUtils.toRxObservable(CommandService.viewFinderStatus())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(ViewFinderStatusConsumer(this@ConfiguratorControllerImpl)))
        }

        override fun resume() {
            // The screen back: its project is loaded only when nothing is loaded or loading (start loads the pending state).
            if (model.m3dState == ConfiguratorModel.View3DState.NOT_LOADED) disposables.add(CompleteAndSubscribe().invoke())
        }

        override fun setOpeningState(openingState: Optional<out Map<SavedStateKeys, Serializable>>) {}

        override fun saveState(outState: MutableMap<SavedStateKeys, Serializable>) {}

        override fun pause() {
            dialogManager.isStarted = false
        }

        override fun destroy() {
            for (disposable in disposables) disposable.dispose()
            disposables.clear()
        }

        override fun detach() {}
    }

    /**
     * Starts the loader on the computation scheduler.
     */
    private inner class CompleteAndSubscribe : () -> Disposable {
        override fun invoke(): Disposable {
            // The subscription runs loader.start() on the computation scheduler, keeping the
            // calling thread free. Disposing the returned handle before it runs cancels the start.
            return Completable
                .fromAction { loader.start() }
                .subscribeOn(Schedulers.computation())
                .subscribe()
        }
    }

    /**
     * Observe changes in the engine's info status and updates the UI accordingly.
     */
    private inner class InfoStatusSubscription : () -> Disposable {
        override fun invoke(): Disposable {
            // Results are moved to the main thread before touching the UI; the false flag is
            // passed through unchanged with each status.
            return RxUtils.toRxObservable(
                CommandService.infoStatus(),
            ).observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(
                    Consumer {
                        configurationPointsShown = it
                        ui.setPOICStatusFrom3D(it, false)
                    },
                    Consumer { throwable ->
                        ServiceLocator.controllerApp()
                            .showError(ErrorBuilder.Builder.fromException(throwable).action)
                    },
                )
        }
    }

    /**
     * Observe changes in the engine's config status and updates the UI accordingly.
     */
    private inner class ConfigStatusSubscription : () -> Disposable {
        override fun invoke(): Disposable {
            // Results are moved to the main thread before touching the UI; each config status is
            // passed to setMultiselection with false.
            return RxUtils.toRxObservable(
                CommandService.configStatus(),
            ).observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(
                    Consumer { ui.setMultiselection(it, false) },
                    Consumer { throwable ->
                        ServiceLocator.controllerApp()
                            .showError(ErrorBuilder.Builder.fromException(throwable).action)
                    },
                )
        }
    }

    /**
     * Saves the lines received from the engine on the current base capture.
     */
    private inner class SaveLinesSubscription : () -> Disposable {
        override fun invoke(): Disposable {
            // The callback has no observeOn, so saving runs on the engine's emitting thread, not
            // the main thread.
            return RxUtils.toRxObservable(
                CommandService.lineResults(),
            ).subscribe(
                Consumer { lineResults ->
                    try {
                        // Errors thrown while saving are caught here, so they are reported as a
                        // mask-creation error and the subscription keeps receiving later results.
                        val baseCaptureAbsent = state.projectState.project.environment().currentBaseCapture()

                        // Not every environment type has a base capture; when it is absent,
                        // nothing is saved and the environment type name is reported as an error
                        // instead.
                        if (baseCaptureAbsent.isPresent) {
                            val baseCapture = baseCaptureAbsent.get()
                            DataLayer.environmentData().saveLines(
                                baseCapture, TypeConverter.toLineResults(lineResults),
                            )
                            // Projects are refreshed only after the lines are stored, so the UI
                            // reloads data that already holds them.
                            ServiceLocator.controllerApp().refresh(
                                ControllerApp.Refreshable.PROJECTS,
                            )
                            // The 3D mode follows the base capture's associated mode only while
                            // syncMode3d is set; otherwise the current mode is left unchanged.
                            if (syncMode3d) {
                                setMode3d(
                                    baseCaptureAbsent.get().associated3dMode(),
                                )
                            }
                        } else {
                            ServiceLocator.controllerApp().showError(
                                ErrorBuilder.Builder.fromThrowable(
                                    IllegalStateException(
                                        "Cannot save the lines " +
                                            "for this environment type" +
                                            " : " +
                                            state.projectState.project.environment()
                                                .type().name,
                                    ),
                                ).action,
                            )
                        }
                    } catch (ex: Exception) {
                        ServiceLocator.controllerApp().showError(
                            ErrorBuilder.Builder.fromException(
                                LineEditException(Model.instance().text(Strings.ERROR_MASK_CREATION), ex),
                            ).action,
                        )
                    } finally {
                        // Dialogs are closed whether the save succeeds, fails or finds no base
                        // capture, so a pending dialog never stays open.
                        dialogManager.closeDialogs()
                    }
                },
                Consumer { ex ->
                    ServiceLocator.controllerApp().showError(
                        ErrorBuilder.Builder.fromException(
                            LineEditException(
                                Model.instance().text(Strings.ERROR_MASK_CREATION),
                                ex,
                            ),
                        ).action,
                    )
                    // A stream error ends this subscription, so dialogs are closed here too; the
                    // finally block above only runs for results that actually arrive.
                    dialogManager.closeDialogs()
                },
            )
        }
    }
    /**
     * Any engine command failure is forwarded as an error action to the controller app rather than
     * thrown to the caller.
     */
    private companion object {
        const val LOAD_PROJECT = "LOAD_PROJECT"
    }

    internal object FailureLogger : CommandService.ErrorCallback {
        override fun onFailed(throwable: Exception) {
            ServiceLocator.controllerApp()
                .showError(
                    ErrorBuilder.Builder.fromThrowable(throwable).action,
                )
        }
    }
}
