/*
 * Adapts a Runnable to a Kotlin () -> Unit, running it on each invoke.
 */
package com.talrerel.osmose.android.activities.visualization

class RunnableInvoker(private val runnable: Runnable) : Function0<Unit> {

    override fun invoke() {
        runnable.run()
    }
}
