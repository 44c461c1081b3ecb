/*
 * Subscribes to CommandService's runtime-exception stream on the app's main scheduler. Each
 * emitted exception goes to ExceptionConsumer. If the stream itself terminates with an error,
 * ThrowableConsumer handles it, so both paths show the error through the controller app.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import io.reactivex.disposables.Disposable

object RuntimeExceptionSubscriber : () -> Disposable {
    override fun invoke(): Disposable {
        return RxUtils.toRxObservable(CommandService.getRuntimeExceptionListener()).observeOn(
            ServiceLocator.controllerApp().mainScheduler).subscribe(ExceptionConsumer, ThrowableConsumer)
    }
}
