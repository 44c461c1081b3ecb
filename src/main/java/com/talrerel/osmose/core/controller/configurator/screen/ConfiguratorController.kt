/*
 * Routes the 3D scene's event streams into the configurator's state and UI: furniture
 * transformations, configuration-point picks, information-point picks and view-finder status. Each
 * observer is a function object whose invoke subscribes to one CommandService stream and returns
 * that subscription, passing the consumers, mapper and error handlers declared beside it.
 * Transformation snapshots update the displayed project through moveConfiguration and are then
 * redrawn, or are stored as backups. Information-point events become a POI cache fetch on the
 * computation scheduler, and most UI-bound results are moved to the main scheduler before
 * delivery. Errors are reported through the application controller with an ErrorBuilder message.
 */
package com.talrerel.osmose.core.controller.configurator.screen

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.controller.utils.TypeConverter
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.cache.POICache
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.geometry.Transform
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * The configurator's subscriptions to the 3D scene, for the controller it is made for: furniture
 * moved by the user, configuration and information points picked.
 */
class ConfiguratorController(private val controller: ConfiguratorControllerImpl) {

    /** What the configurator shows: the displayed project state, and the scene it is shown in. */
    val state: ConfiguratorControllerImpl.State
        get() = controller.state
    val ui
        get() = controller.ui
    /**
     * Its progress tells FurnitureTransformConsumer whether an operation is running; while one is,
     * moves are stored as backups instead of applied.
     */
    val loader: ConfiguratorControllerImpl.Loader
        get() = controller.loader

    /**
     * Casts each emission to a nullable PoiDescriptor and shows it only when not null.
     */
    private class ConfigPointDataConsumer(val ctrl: ConfiguratorController) : Consumer<Any> {
        override fun accept(poiData: Any) {
            val configPointData = poiData as PoiEventHandler.PoiDescriptor?
            if (configPointData != null) {
                ctrl.ui.showConfigPoint(configPointData)
            }
        }
    }

    /**
     * Reaches the controller through the observer that created it, so state and loader are read at
     * event time.
     */
    private class FurnitureTransformConsumer(val transfoStatusObs: TransformationStatusObserver) : Consumer<Any> {

        override fun accept(transformObject: Any) {
            val furnitureTransform = transformObject as SceneManager.Snapshot
            val idTransfo = furnitureTransform.sourceId
            // A negative id carries the transformations of several configurations
            if (idTransfo < 0L) {
                // Map from configuration id to its new transform, one entry per configuration in
                // the snapshot.
                val transformationsMap = TypeConverter.toTransformationsMap(furnitureTransform.positions)
                val displayed2 = transfoStatusObs.ctrl.state
                // Read once per snapshot, so every entry of the same snapshot is treated the same
                // way.
                val operationInProgress = transfoStatusObs.ctrl.loader.progress.isOperationInProgress()
                val updatedConfigs = ArrayList<Configuration>()

                for (transformEntry in transformationsMap.entries) {
                    val configurationId = transformEntry.key;
                    val transformations = transformEntry.value;
                    // While an operation is in progress, the transformations are only kept as backup
                    val movedConfiguration = if (operationInProgress) {
                        Optional.absent()
                    } else {
                        displayed2.displayed().project.moveConfiguration(
                            configurationId,
                            transformations
                        )
                    }
                    // Absent covers both an operation in progress and an id with no configuration
                    // in the project; both keep the transform as a backup under that id.
                    if (!movedConfiguration.isPresent) {
                        displayed2.backupTransformations.put(configurationId, transformations)
                    } else if (movedConfiguration.get().second) {
                        val updatedConfig = movedConfiguration.get().first
                        // Configurations with a negative id are moved but left out of the redraw
                        // list.
                        if (updatedConfig.id >= 0L) {
                            updatedConfigs.add(updatedConfig)
                        }
                    }
                }

                // The project is only shown again when at least one configuration actually
                // changed.
                if (!updatedConfigs.isNullOrEmpty()) {
                    // Redraws everything when the snapshot does not cover every basic
                    // configuration: 3 entries against 5 basic configurations gives true, and 5
                    // against 5 gives false.
                    val updateAll = transformationsMap.size != displayed2.displayed().project.basicConfigurations().size
                    displayed2.controller.show(
                        displayed2.displayed().project,
                        false,
                        emptyList(),
                        updatedConfigs,
                        emptyList(),
                        updateAll = updateAll
                    )
                }
            } else {
                // A non-negative id names one configuration, and the whole converted map is handed
                // to the state for that id.
                transfoStatusObs.ctrl.state.applyTransformations(idTransfo, TypeConverter.toTransformationsMap(furnitureTransform.positions))
            }
        }
    }

    /**
     * Reports failures of the information-point stream.
     */
    private class PoiErrorHandler : Consumer<Any> {
        override fun accept(throwable: Any) {
            val castThrowable = throwable as Throwable
            ServiceLocator.controllerApp().showError(ErrorBuilder.forPoi(castThrowable).error)
        }
    }

    private class PoiOptionalConsumer(val ctrl: ConfiguratorController) : Consumer<Any> {
        override fun accept(poiData: Any) {
            val castPoiData = poiData as Optional<PointOfInformation>
            ctrl.ui.showPointOfInformation(castPoiData)
        }
    }

    /**
     * Turns a pick event into a fetch of its point of information from the POI cache, keyed by the
     * catalog of the picked configuration's furniture and the event's info id. If no configuration
     * is displayed at the event's configuration id, an empty Flowable is returned, so nothing
     * reaches the UI for that pick.
     */
    private class PoiiDataMapper(val ctrl: ConfiguratorController) : Function<Any, Flowable<PointOfInformation>> {
        override fun apply(poiiData_unbound: Any): Flowable<PointOfInformation> {
            val poiiData = poiiData_unbound as PoiEventHandler.PoiEvent
            val clickedConfiguration = ctrl.state.displayed().configurationAt(poiiData.configurationId)
            return if (clickedConfiguration.isPresent()) {
                val poiCache = Database.cache().getCache(CacheManager.Cache.POIS) as POICache
                val parentCatalog = clickedConfiguration.get().furniture().catalog()
                // The fetch runs on the computation scheduler; the result is moved back to the
                // main thread by the subscriber before reaching the UI consumer.
                Flowable.create(POICache.PoiFetch(poiCache, parentCatalog.id, poiiData.infoPoiID.toLong()), BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.computation())
            } else Flowable.empty<PointOfInformation>()
        }
    }

    private class TransformationErrorHandler : Consumer<Any> {
        override fun accept(throwable: Any) {
            ServiceLocator.controllerApp().showError(ErrorBuilder.forTransformation(throwable as Throwable).error)
        }
    }

    /**
     * Unlike the config and info observers, no observeOn is applied, so FurnitureTransformConsumer
     * runs on the thread the transformation stream emits on.
     */
    internal class TransformationStatusObserver(val ctrl: ConfiguratorController) : () -> Any {
        override fun invoke(): Any {
            return RxUtils.toRxObservable(CommandService.transformationStatus())
                .subscribe(FurnitureTransformConsumer(this), TransformationErrorHandler())
        }
    }

    internal class ModeConfigStatusObserver(val ctrl: ConfiguratorController) : () -> Any {
        override fun invoke(): Any {
            return RxUtils.toRxObservable(CommandService.modeConfigStatus())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(ConfigPointDataConsumer(ctrl), ConfigPointErrorHandler())
        }
    }

    internal class ModeInfoStatusObserver(
        val ctrl: ConfiguratorController
    ) : () -> Any {
        /**
         * Each pick is fetched, wrapped with Optional.of so the UI always receives a present
         * value, moved to the main scheduler and shown. A failure anywhere in the chain reaches
         * PoiErrorHandler.
         */
        override fun invoke(): Any {
            return RxUtils.toRxObservable(CommandService.modeInfoStatus())
                .flatMap(PoiiDataMapper(ctrl))
                .map(Function<PointOfInformation, Optional<PointOfInformation>> { obj -> Optional.of(obj) })
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(PoiOptionalConsumer(ctrl), PoiErrorHandler())
        }
    }

    /**
     * Uses the same POI error message as PoiErrorHandler, for failures of the configuration-point
     * stream.
     */
    class ConfigPointErrorHandler : Consumer<Any> {
        override fun accept(throwable: Any) {
            val castThrowable = throwable as Throwable
            ServiceLocator.controllerApp().showError(ErrorBuilder.forPoi(castThrowable).error)
        }
    }

    internal class ViewFinderStatusConsumer(val observer: ViewFinderStatusObserver) : Consumer<Any> {
        /**
         * Each view-finder emission is accepted and discarded.
         */
        override fun accept(o: Any) {}
    }

    internal class ViewFinderStatusObserver(
        val ctrl: ConfiguratorController
    ) : () -> Any {
        override fun invoke(): Any {
            return RxUtils.toRxObservable(CommandService.viewFinderStatus())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(ViewFinderStatusConsumer(this))
        }
    }
}

/**
 * The configuration of the instance id takes the transformations; absent when the project has no
 * such configuration, else the configuration with whether its transformations changed.
 */
internal fun Project.moveConfiguration(configurationId: Long, transformations: Transform): Optional<Pair<Configuration, Boolean>> {
    // The configuration is looked up first; an unknown id returns absent without touching any
    // transformations.
    val configuration = getConfiguration(configurationId, true)
    if (!configuration.isPresent) return Optional.absent()
    // Compared before setting, so the flag reflects the old value: equal transforms give false,
    // and different ones give true.
    val changed = configuration.get().transformations() != transformations
    // Set in both cases, so the configuration holds the given transform afterwards even when the
    // flag is false.
    configuration.get().setTransformations(transformations)
    return Optional.of(Pair(configuration.get(), changed))
}
