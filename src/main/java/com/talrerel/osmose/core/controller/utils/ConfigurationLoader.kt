package com.talrerel.osmose.core.controller.utils

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Loads the configuration a furniture opens with, for the screens and controllers that open it.
 */
object ConfigurationLoader {

    /**
     * Reads the furniture's default configuration (with the given parametric information) off the
     * main thread and hands it to onConfiguration on the main thread; a newer call replaces a
     * pending one.
     */
    @JvmStatic
    fun load(
        furnitureId: Long,
        parametricInformation: Optional<ParametricInformation>,
        subscriptions: SubscriptionHelper,
        onConfiguration: Consumer<Configuration>,
        onError: Consumer<Throwable>
    ) {
        subscriptions["ConfigurationLoader"] = {
            Single.fromCallable { DataLayer.configurationData().configurationFor(furnitureId, parametricInformation) }
                .subscribeOn(Schedulers.computation())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(onConfiguration, onError)
        }
    }

    /**
     * Hands the configuration [load] read, its furniture already filled with all its extra data
     * (album, details, collection, prices...), to onConfiguration on the main thread (filled a
     * second time, the furniture's album would list each photo twice); a newer call replaces a
     * pending one.
     */
    @JvmStatic
    fun fillConfiguration(
        subscriptions: SubscriptionHelper,
        configuration: Configuration,
        onError: Consumer<Throwable>,
        onConfiguration: Consumer<Configuration>
    ) {
        subscriptions["ConfigurationLoader"] = {
            Single.just(configuration)
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(onConfiguration, onError)
        }
    }
}
