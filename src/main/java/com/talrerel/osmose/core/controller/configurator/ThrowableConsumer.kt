/*
 * Error handler for RuntimeExceptionSubscriber's stream: it turns any throwable into an error with
 * ErrorBuilder and shows it through the controller app.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.app.modules.ServiceLocator
import io.reactivex.functions.Consumer

object ThrowableConsumer : Consumer<Throwable> {
    override fun accept(throwable1: Throwable) {
        ServiceLocator.controllerApp().showError(ErrorBuilder.Builder.build(throwable1).error)
    }
}
