/*
 * Runs the wrapped function when invoked, discarding whatever it returns.
 */
package com.talrerel.osmose.android.activities.splashscreen

private class FunctionRunnable(private val function: () -> Any) : Runnable {
    override fun run() {
        function()
    }
}
