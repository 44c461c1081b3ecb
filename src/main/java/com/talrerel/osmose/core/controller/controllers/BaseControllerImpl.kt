package com.talrerel.osmose.core.controller.controllers

import com.talrerel.osmose.core.controller.utils.SubscriptionHelper

/**
 * Keeps the listeners of the views attached to a controller, each once, until they detach.
 */
abstract class BaseControllerImpl : BaseController {
    private val listeners: MutableList<Any> = ArrayList()

    /** The controller's running work, each under its key. */
    protected val subscriptions = SubscriptionHelper()

    override fun attach(listener: Any) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun detach(listener: Any) {
        listeners.remove(listener)
    }
}
