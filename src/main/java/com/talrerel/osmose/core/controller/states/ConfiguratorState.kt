package com.talrerel.osmose.core.controller.states

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.callbacks.TrackingStates
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.listeners.ConfiguratorButtonsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project

/**
 * State of the configurator screen. Here: what its listeners receive, that is the loading
 * progress of a chosen item, the reasons a part is loaded or unloaded, the tutorial steps.
 */
class ConfiguratorState {

    /** Steps of a chosen item, from its download to its display in the 3D view. */
    enum class ItemLoadingStep {
        DOWNLOADING,
        LOADING_IN_3D,
        DONE,
        ERROR,
    }

    enum class PartLoadReason {
        WILL_LOAD_FROM_CACHE,
        ADDED,
        WILL_REMOVE_FROM_3D,
        FINISH_CACHE_UNLOADING,
    }

    /** Loading progress of one item chosen for one configuration; sizes are in bytes. */
    class ItemLoadingProgress(var status: ItemLoadingStep) {
        var totalSize: Long = 0
        var downloadedSize: Long = 0

        val bytesRemaining: Long
            get() = totalSize - downloadedSize

        companion object {
            /** Key of the progress of an item chosen for the configuration of the given instance id. */
            @JvmStatic
            fun key(configurationInstanceId: Long, item: PartChooserItem): Any = Pair(configurationInstanceId, item)
        }
    }

    /** Told each time the loading of a chosen item moves on. */
    fun interface ProgressListener {
        fun onProgressChanged(progress: ItemLoadingProgress)
    }

    /** The catalog shown over the configurator: true while it offers a replacement of the selected furniture. */
    class CatalogState {
        var isReplacement = false
    }

    /** Told when the AR engine's distance or orientation state changes. */
    class StateNotifier {
        var onDistanceChanged: () -> Unit = {}
        var onOrientationChanged: () -> Unit = {}

        fun notifyDistanceChanged() = onDistanceChanged()

        fun notifyOrientationChanged() = onOrientationChanged()
    }

    /** The 3D mode the configurator shows. */
    var mode: Mode3d = Mode3d.VIEWER

    /** The marker the Vuforia AR view tracks: the data's marker set (DocumentCache; MissingMarkerException without one). */
    val marker: Optional<File>
        get() = DataLayer.documentData().getMarkerFile()

    /** The AR engine's last tracking phase. */
    var trackingPhase: TrackingStates.TrackingPhase? = null

    /** The AR engine's last distance and orientation states (Vuforia only). */
    var distanceState: TrackingStates.DistanceState? = null
    var orientationState: TrackingStates.OrientationState? = null
    val stateNotifier = StateNotifier()
    val catalogState = CatalogState()

    /** The project the configurator shows. */
    var project: Project = Project()

    /** The project state the configurator shows (its project is [project]). */
    var projectState: ProjectState = ProjectState()

    /** The project state being loaded, while a load runs. */
    var targetState: ProjectState? = null

    /** Loading progress of the chosen items, by [ItemLoadingProgress.key]. */
    val loadingProgresses: MutableMap<Any, ItemLoadingProgress> = HashMap()

    var progressListener: ProgressListener = ProgressListener {}

    /** The loading progress of the item chosen for the configuration, absent when none runs. */
    fun itemLoadingProgress(configuration: Configuration, item: PartChooserItem): Optional<ItemLoadingProgress> =
        Optional.fromNullable(loadingProgresses[ItemLoadingProgress.key(configuration.instanceId(), item)])

    /** The views told of the user context and tutorial changes, and of the selection. */
    val contextualListeners = CopyOnWriteArrayList<ConfiguratorContextualEventsListener>()
    val buttonsListeners = CopyOnWriteArrayList<ConfiguratorButtonsListener>()

    /** Where the user stands (AR tracking, white page edition), as [UserContext] maps its inputs. */
    var userContext = UserContext.UserContextState.IDLE
        private set

    /** The tutorial waits for the first furniture loaded. */
    var tutorialState = UserContext.UserTutorialState.WAITING_FOR_FIRST_LOAD
        private set

    /** The view finder's state the 3D engine last reported (2: it holds furniture). */
    private var viewFinderState: Short = 0

    /** Instance ids of the configurations selected in the 3D view. */
    var selection: List<Long> = emptyList()
        private set

    /** The multi-selection button is on: each furniture tapped in the 3D view joins the selection, or leaves it. */
    var multiSelection = false

    fun getViewFinderState(): Short = viewFinderState

    fun setViewFinderState(state: Short) {
        viewFinderState = state
    }

    fun setUserContext(newContext: UserContext.UserContextState, forceNotify: Boolean) {
        if (newContext == userContext && !forceNotify) return
        userContext = newContext
        for (listener in contextualListeners) listener.userContextChanged()
    }

    fun setUserTutorial(newTutorial: UserContext.UserTutorialState, forceNotify: Boolean) {
        if (newTutorial == tutorialState && !forceNotify) return
        tutorialState = newTutorial
        for (listener in contextualListeners) listener.userTutorialChanged()
    }

    /** Selects the configurations of the instance ids; true when the selection changed. */
    fun select(instanceIds: List<Long>, notify: Boolean): Boolean {
        if (instanceIds == selection) return false
        selection = ArrayList(instanceIds)
        // The shown state lists the selected configurations, the ones its recap starts with.
        projectState.instanceIds().apply { clear(); addAll(instanceIds) }
        if (notify) for (listener in buttonsListeners) listener.updateConfigRelatedButtons()
        return true
    }

    /**
     * The part of the given type placed on the instance in the configuration of the instance id
     * (withEmpty: a configuration without furniture counts).
     */
    fun findPartFor(configurationId: Long, instance: PartInstance, type: ModelType, withEmpty: Boolean): Optional<FurniturePart> {
        val configuration = project.getConfiguration(configurationId, withEmpty)
        if (!configuration.isPresent) return Optional.absent()
        val part: FurniturePart? = when (type) {
            ModelType.accessory -> configuration.get().accessories()[instance]
            ModelType.shade -> configuration.get().shades()[instance]
            else -> null
        }
        return Optional.fromNullable(part)
    }

    /** The selected configurations that stand in the project. */
    fun selectedConfigurations(): List<Configuration> =
        selection.mapNotNull { project.getConfiguration(it, false).orNull() }

    /** The configuration selected first, when there is one in the project. */
    fun currentConfiguration(): Optional<Configuration> =
        if (selection.isEmpty()) Optional.absent() else project.getConfiguration(selection[0], false)

    /** A new state is shown in place: the load and item progresses of the previous one are dropped. */
    fun reset() {
        targetState = null
        loadingProgresses.clear()
    }

    /** A part of the configuration, chosen through the source item, is about to load or unload. */
    fun notifyPartLoad(reason: PartLoadReason, configuration: Configuration, part: FurniturePart, source: Optional<PartChooserItem>) {
        notifyConfigurationLoad(reason, configuration, source)
    }

    /** The configuration, changed through the source item, loads or unloads for the given reason. */
    fun notifyConfigurationLoad(reason: PartLoadReason, configuration: Configuration, source: Optional<PartChooserItem>) {
        if (!source.isPresent) return
        val key = ItemLoadingProgress.key(configuration.instanceId(), source.get())
        val progress = loadingProgresses.getOrPut(key) { ItemLoadingProgress(ItemLoadingStep.DOWNLOADING) }
        progress.status = when (reason) {
            PartLoadReason.WILL_LOAD_FROM_CACHE -> ItemLoadingStep.DOWNLOADING
            PartLoadReason.ADDED -> ItemLoadingStep.LOADING_IN_3D
            PartLoadReason.WILL_REMOVE_FROM_3D, PartLoadReason.FINISH_CACHE_UNLOADING -> ItemLoadingStep.DONE
        }
        if (progress.status == ItemLoadingStep.DONE) loadingProgresses.remove(key)
        progressListener.onProgressChanged(progress)
    }
}
