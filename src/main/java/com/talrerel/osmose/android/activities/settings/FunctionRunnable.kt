/*
 * Wraps a no-argument Kotlin function as a Runnable that calls it on each run.
 */
package com.talrerel.osmose.android.activities.settings

private class FunctionRunnable(private val action: Function0<Unit>) : Runnable {
    override fun run() {
        action()
    }
}
