/*
 * Subscribes an EmptyClickConsumer to CommandService's empty-click status, which RxUtils turns
 * into an Observable. Each value is delivered on the app's main scheduler. Every call opens a new
 * subscription, which lasts until the returned Disposable is disposed.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import io.reactivex.disposables.Disposable

class EmptyClickSubscriber(private val controller: ConfiguratorController) : () -> Disposable {
    override fun invoke(): Disposable {
        return RxUtils.toRxObservable(CommandService.emptyClicStatus()).observeOn(
            ServiceLocator.controllerApp().mainScheduler).subscribe(EmptyClickConsumer(controller))
    }
}
