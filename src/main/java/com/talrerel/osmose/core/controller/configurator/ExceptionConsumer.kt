/*
 * Reports an exception from a stream by building an error with ErrorBuilder and showing it through
 * the controller app.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.app.modules.ServiceLocator
import io.reactivex.functions.Consumer

object ExceptionConsumer : Consumer<Exception> {
    override fun accept(e: Exception) {
        ServiceLocator.controllerApp().showError(ErrorBuilder.Builder.build(e).error)
    }
}
