/*
 * Adapts a Kotlin lambda to Runnable; run() invokes it synchronously.
 */
package com.talrerel.osmose.core.controller.configurator

internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
