/*
 * Wraps a lambda as a Runnable; run() simply invokes it.
 */
package com.talrerel.osmose.core.controller.configurator

internal class DeferredRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
