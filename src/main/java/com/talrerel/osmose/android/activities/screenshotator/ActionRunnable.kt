/*
 * Adapts a Kotlin lambda to Runnable, and each run call invokes it once.
 */
package com.talrerel.osmose.android.activities.screenshotator

class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
