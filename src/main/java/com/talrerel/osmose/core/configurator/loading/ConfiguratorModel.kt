package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import io.reactivex.schedulers.Schedulers
import com.badlogic.gdx.math.Quaternion
import com.talrerel.osmose.core.controller.utils.TypeConverter
import com.talrerel.osmose.core.controller.utils.RetryObservable
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.preload.PartAddingData
import com.talrerel.osmose.core.preload.PartChangeRequest
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.preload.Prepared3dData
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.HashSet
import java.util.concurrent.TimeUnit

internal class ConfiguratorModel {

    var controller: ConfiguratorControllerImpl? = null

    /** How far the 3D view has loaded the configurator's scene. */
    enum class View3DState {
        NOT_LOADED,
        LOADING,
        LOADED,
    }

    var m3dState = View3DState.NOT_LOADED

    /** The scene the last load went to, and the instance ids of the configurations it put there. */
    private var scene: Any? = null
    private val inScene = HashSet<Long>()

    /** True while the scene loads the project's models. */
    fun isOperationInProgress(): Boolean = m3dState == View3DState.LOADING

    /** The project the configurator shows, as its capture editors reach it. */
    inner class ProjectHolder {
        val root: Project
            get() = controller!!.state.projectState.project
        val environmentHolder: Project
            get() = root
    }

    val project = ProjectHolder()

    /** The 3D mode the configurator shows. */
    val application: Mode3d
        get() = controller!!.state.mode3d

    /**
     * Captures the arguments so displayPart can be run later as a plain function.
     */
    private class ConfigurationLoadAction(private val model: ConfiguratorModel,
                                          private val configurationId: Long,
                                          private val displayableParts: List<FurniturePart>,
                                          private val source: Optional<PartChooserItem>)
            : () -> Unit {

        override fun invoke() {
            model.displayPart(configurationId, displayableParts, source)
        }
    }

    /**
     * Display a part and download the parts and textures when the configuration is already loaded.
     */
    private fun displayPart(id: Long, parts: List<FurniturePart>, source: Optional<PartChooserItem>) {
    }

    private class ReloadFailureHandler(private val model: ConfiguratorModel,
                                       private val id: Long,
                                       private val parts: List<FurniturePart>,
                                       private val source: Optional<PartChooserItem>)
        : CommandService.ErrorCallback {

        /**
         * Reload failures go to handlePartError with the same id, parts and source that were being
         * displayed.
         */
        override fun onFailed(throwable: Exception) {
            model.handlePartError(throwable, id, parts, source)
        }
    }

    private class RetryLoadFailureHandler(private val model: ConfiguratorModel,
                                          private val id: Long,
                                          private val parts: List<FurniturePart>,
                                          private val source: Optional<PartChooserItem>)
        : CommandService.ErrorCallback {

        /**
         * Retry failures are routed exactly like reload failures.
         */
        override fun onFailed(throwable: Exception) {
            model.handlePartError(throwable, id, parts, source)
        }
    }

    private fun setModelState(state: ModelState) {
    }

    private fun handlePartError(e: Throwable, id: Long,  parts: List<FurniturePart>, source: Optional<PartChooserItem>) {
    }

    /**
     * Prepares the 3D data of the given parts, paired with the parts themselves.
     */
    private fun prepareListOfParts(parts: List<FurniturePart>, loadOptions: Any?): Single<Pair<List<FurniturePart>, Prepared3dData>> {
        return Single.never()
    }

    internal enum class ModelState {
        LOADING_PART_DATA
    }

    object ErrorLogger2 : CommandService.ErrorCallback {

        override fun onFailed(throwable: Exception) {
            // Errors are only shown to the user through the app controller, with no retry.
            ServiceLocator.controllerApp().showError(ErrorBuilder.from(throwable).error)
        }
    }

    /**
     * Once all parts are known, marks them as loading and downloads the data prepared by [prepareListOfParts],
     * reporting the download progress to the configurator state.
     */
    private class PartsPreparer(
            private val m: ConfiguratorModel,
            private val partSingles: HashSet<FurniturePart>,
            private val partAddingData: PartAddingData
    ) : Function<List<FurniturePart>, Single<Pair<List<FurniturePart>, Prepared3dData>>> {
        override fun apply(allParts: List<FurniturePart>): Single<Pair<List<FurniturePart>, Prepared3dData>> {
            m.controller?.let { controller ->
                val targetState = controller.configuratorState.targetState
                // Part logging happens only when a controller is present, unlike the
                // force-unwrapped calls further down.
                ErrorBuilder.logParts(allParts, targetState)
            }
            println("Configurator parts : received all parts.")
            for (part in allParts) {
                // partSingles is shared across calls and mutated here, so a part is announced as
                // WILL_LOAD_FROM_CACHE at most once per set, and duplicates within allParts are
                // announced only once.
                if (!partSingles.contains(part)) { // We skip preloading for parts that already started loading.
                    // controller is force-unwrapped here although the logging above tolerates
                    // null; the method needs a controller once any new part is present.
                    m.controller!!.configuratorState.notifyPartLoad(ConfiguratorState.PartLoadReason.WILL_LOAD_FROM_CACHE, partAddingData.configuration, part, partAddingData.source)
                    partSingles.add(part)
                }
            }
            // Configuration load is announced as ADDED only for normal configurations; extra
            // documents skip this notification.
            if (!partAddingData.extraDocument.isPresent) { // We skip state notification for extra documents.
                m.controller!!.configuratorState.notifyConfigurationLoad(ConfiguratorState.PartLoadReason.ADDED, partAddingData.configuration, partAddingData.source)
            }
            // The state switches to LOADING_PART_DATA only after all load notifications have been
            // sent.
            m.setModelState(ModelState.LOADING_PART_DATA)

            val downloadCallback = FileDownloader.SimpleDownloadCallback(object : FileDownloader.SimpleDownloadCallback.SimpleDownloadListener {
                override fun onDownloadProgress(totalSize: Long, downloadedSize: Long) {
                    val state = m.controller!!.configuratorState
                    val configuration = partAddingData.configuration
                    val source = partAddingData.source
                    if (source.isPresent) {
                        // The entry only exists once progress tracking was set up for this
                        // configuration instance and source pair, so downloads for an untracked
                        // pair update nothing.
                        state.loadingProgresses[ConfiguratorState.ItemLoadingProgress.key(configuration.instanceId(), source.get())]?.let {
                            // Optional.of never holds an empty value here, so the isPresent check
                            // below always passes.
                            val optional = Optional.of(it)
                            if (optional.isPresent) {
                                val item: ConfiguratorState.ItemLoadingProgress = optional.get()
                                // The comparison must run before the fields are overwritten,
                                // otherwise changed would always be false.
                                val changed = item.totalSize != totalSize || item.downloadedSize != downloadedSize
                                item.totalSize = totalSize
                                item.downloadedSize = downloadedSize
                                // Listeners are only told about actual progress changes
                                if (changed) {
                                    state.progressListener.onProgressChanged(optional.get())
                                }
                            }
                        }
                    }
                }
            })
            // The download is requested with the Single from prepareListOfParts, so preparation
            // and download progress share this one callback.
            return FileDownloader.requestDownloadParts(downloadCallback, m.prepareListOfParts(allParts, partAddingData.loadOptions))
        }
    }

    /**
     * Combines a part list with its prepared data into the pair type expected downstream, for use
     * with zip-style operators.
     */
    object PairCombiner : BiFunction<List<FurniturePart>, Prepared3dData, Pair<List<FurniturePart>, Prepared3dData>> {
        override fun apply(first: List<FurniturePart>, second: Prepared3dData): Pair<List<FurniturePart>, Prepared3dData> {
            return Pair(first, second)
        }
    }

    private class DelayedEnableCompletable(private val m: ConfiguratorModel) : () -> Disposable {
        override fun invoke(): Disposable {
            // Interaction is re-enabled 50 ms after invocation on a computation thread; the
            // returned Disposable can cancel it before it fires.
            return Completable.complete().delay(50, TimeUnit.MILLISECONDS).subscribe {
                m.controller!!.engine.setInteractionEnabled(true, true)
            }
        }
    }

    /**
     * Prepares the 3D data of a single configuration with its accessories and shades.
     */
    private class SingleConfigurationPreparer(
            private val configuration: Configuration,
            private val accessoryList: ArrayList<Any>,
            private val shadeList: ArrayList<Any>
    ) : SingleOnSubscribe<Prepared3dData> {
        override fun subscribe(subscriber: SingleEmitter<Prepared3dData>) {
            try {
                val modelAccessories = Maps.newHashMapWithExpectedSize<Any, Any>(1)
                val parametricAccessories = Maps.newHashMapWithExpectedSize<Any, Any>(1)
                val modelShades = Maps.newHashMapWithExpectedSize<Any, Any>(1)
                val parametricShades = Maps.newHashMapWithExpectedSize<Any, Any>(1)

                // A configuration lands in either the parametric maps or the model maps, never
                // both, so the other pair stays empty.
                if (configuration.isParametric) {
                    parametricAccessories[configuration] = accessoryList
                    parametricShades[configuration] = shadeList
                } else {
                    modelAccessories[configuration] = accessoryList
                    modelShades[configuration] = shadeList
                }

                val emptyList = emptyList<Any>()
                // The same empty list stands for model configurations, parametric configurations
                // and extra documents, and extra documents are not loaded.
                val data = Prepare3DData.prepare(emptyList, modelAccessories, modelShades, emptyList, parametricAccessories, parametricShades, emptyList, false)

                // Nothing is emitted once the subscriber is disposed, so a cancelled preparation
                // produces no result.
                when { !subscriber.isDisposed -> subscriber.onSuccess(data) }
            } catch (e: Exception) {
                // When the handler returns SILENCE the error is swallowed and the Single never
                // terminates, so a downstream subscriber waits until it disposes.
                val error = RetryObservable.retryActionToTake(e, true, -1)
                when { error.first != RetryObservable.RetryActions.SILENCE -> subscriber.onError(e) }
            }
        }
    }

    /**
     * Prepares the 3D data of several model and parametric configurations at once.
     */
    /**
     * Applies a part change to the shown configuration: the parts it takes the place of leave the
     * scene first when unloadReplaced, the part placed joins the configuration (a removed one leaves
     * it with what it carries), and the project is loaded again in the scene when the request
     * refreshes.
     */
    fun handlePartChange(request: PartChangeRequest, unloadReplaced: Boolean) {
        val part = request.workingCopy!!
        if (unloadReplaced) {
            // The scene holds the configuration's parts alone: a part picked anew is not there to unload.
            val shown = request.originalConfig.accessories().values
            RemovePartsAction(this, request, HashSet())(UnloadableItemsProvider(this, request)().filter { it in shown }.distinct())
        }
        val config = request.originalConfig
        if (request.isRemoval) {
            config.cleanAnchorConfiguration(part.relationship().id())
        } else when (part) {
            is Accessory -> config.storeDisplayedAccessory(part)
            is Shade -> config.storeDisplayedShade(part)
            else -> throw IllegalArgumentException("Unsupported part type for a part change : " + part.partType())
        }
        if (request.refresh) {
            controller!!.loadProject(controller!!.state.projectState.project)
        }
    }

    companion object {
        /** Whether the model serves a configurator controller. */
        fun isBound(model: ConfiguratorModel): Boolean = model.controller != null

        fun setModelState(model: ConfiguratorModel, state: ModelState) {
            model.setModelState(state)
        }

        fun displayPart(model: ConfiguratorModel, id: Long, part: FurniturePart, source: Optional<PartChooserItem>) {
            model.displayPart(id, listOf(part), source)
        }

        /** A part the 3D engine failed on: the user is told unless the change is silent. */
        fun handlePartError3d(model: ConfiguratorModel, e: Exception, id: Long, parts: List<FurniturePart>,
                              source: Optional<PartChooserItem>, silent: Boolean) {
            if (!silent) {
                ServiceLocator.controllerApp().showError(ErrorBuilder.from(e).withParts(parts).error)
            }
            model.handlePartError(e, id, parts, source)
        }

        /**
         * The 3D data of the state's project, prepared on the io scheduler: the model files of its
         * model and parametric configurations with their accessories and shades, no extra documents.
         */
        fun prepare3dData(model: ConfiguratorModel, state: ProjectState): Single<Prepared3dData> {
            val (parametric, models) = state.project.basicConfigurations().partition { it.isParametric }
            return Single.create(ModelPreparer(
                ArrayList<Any>(models), partsOf(models) { it.accessories().values }, partsOf(models) { it.shades().values },
                ArrayList<Any>(parametric), partsOf(parametric) { it.accessories().values }, partsOf(parametric) { it.shades().values },
                ArrayList(), false
            )).subscribeOn(Schedulers.io())
        }

        private fun partsOf(configurations: List<Configuration>, parts: (Configuration) -> Collection<Any>): HashMap<Any, Any> {
            val map = HashMap<Any, Any>()
            for (configuration in configurations) {
                map[configuration] = ArrayList(parts(configuration))
            }
            return map
        }

        /** Loads the downloaded models in the engine; the scene is loaded once its models are. */
        fun applyPrepared3dData(model: ConfiguratorModel, data: Prepared3dData) {
            // What the last load put in this scene leaves it first: the scene shows the project's configurations alone.
            val shown = if (model.scene === CommandFactory.instance.engine) HashSet(model.inScene) else HashSet()
            for (id in shown) EngineCommands.unload(null, id, -1, false, null, ErrorLogger2)
            model.scene = CommandFactory.instance.engine
            model.inScene.clear()
            for (m in data.models()) if (m.type == Model3D.Type.furniture) model.inScene.add(m.startTime)
            // A furniture the scene showed comes back where its configuration keeps it (the user's moves); the engine
            // lays out the new ones.
            for (m in data.models()) if (m.type == Model3D.Type.furniture && m.startTime in shown) {
                model.controller!!.state.projectState.project.getConfiguration(m.startTime, true).orNull()?.transformations()?.let {
                    m.pose = Model3D.Pose(TypeConverter.toGdxVector(it.position), Quaternion(it.rotation.x, it.rotation.y, it.rotation.z, it.rotation.w))
                }
            }
            EngineCommands.loadModelFiles(data.models(), false, EngineCommands.CompletionCallback { model.controller!!.onSceneLoaded() }, ErrorLogger2)
            if (data.hasParametrics()) {
                EngineCommands.loadModelParams(data.parametrics(), EngineCommands.CompletionCallback {}, ErrorLogger2)
            }
        }

        /** Shows the load's error to the user with the text of errorString. */
        fun handleError(model: ConfiguratorModel, throwable: Throwable, errorString: Strings) {
            ServiceLocator.controllerApp().showError(ErrorBuilder.from(throwable).withMessage(Model.instance().text(errorString)).error)
        }
    }

    private class ModelPreparer(
            private val modelConfigurations: ArrayList<Any>,
            private val modelAccessories: HashMap<Any, Any>,
            private val modelShades: HashMap<Any, Any>,
            private val parametricConfigurations: ArrayList<Any>,
            private val parametricAccessories: HashMap<Any, Any>,
            private val parametricShades: HashMap<Any, Any>,
            private val extraDocuments: ArrayList<Any>,
            private val loadExtraDocuments: Boolean
    ): SingleOnSubscribe<Prepared3dData>  {

        override fun subscribe(subscriber: SingleEmitter<Prepared3dData>) {
            try {
                val data = Prepare3DData.prepare(modelConfigurations, modelAccessories, modelShades, parametricConfigurations, parametricAccessories, parametricShades, extraDocuments, loadExtraDocuments)
                when { !subscriber.isDisposed -> subscriber.onSuccess(data) }
            } catch (e: Exception) {
                // As in SingleConfigurationPreparer, a SILENCE action leaves the Single without
                // success or error.
                val error = RetryObservable.retryActionToTake(e, true, -1)
                when { error.first != RetryObservable.RetryActions.SILENCE -> subscriber.onError(e)
                }
            }
        }
    }

}
