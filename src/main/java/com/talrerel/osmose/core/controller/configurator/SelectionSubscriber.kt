/*
 * Subscribes a SelectionConsumer to CommandService's selection status, which RxUtils turns into an
 * Observable. Each selection is delivered on the app's main scheduler. Every call opens a new
 * subscription, which stays active until its returned Disposable is disposed.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import io.reactivex.disposables.Disposable

class SelectionSubscriber(private val controller: ConfiguratorController) : () -> Disposable {
    override fun invoke(): Disposable {
        return RxUtils.toRxObservable(CommandService.selectionStatus()).observeOn(
            ServiceLocator.controllerApp().mainScheduler).subscribe(SelectionConsumer(controller))
    }
}
