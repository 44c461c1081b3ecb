package com.talrerel.osmose.core.controller.controllers

/**
 * Keeps the listeners of the views attached to a controller, each once, until they detach.
 */
abstract class BaseControllerImpl : BaseController {
    private val listeners: MutableList<Any> = ArrayList()

    override fun attach(listener: Any) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun detach(listener: Any) {
        listeners.remove(listener)
    }
}
