/*
 * Runs the queued actions in list order and clears the list only after all have run.
 */
package com.talrerel.osmose.core.configurator.loading

internal class RunAndClearAll(
    private val actions: MutableList<() -> Unit>,
) : () -> Unit {

    override fun invoke() {
        for (action in actions) {
            action()
        }
        actions.clear()
    }
}
