/*
 * Adapts a Kotlin lambda to UpdateListener, running it on every onUpdate call.
 */
package com.talrerel.osmose.android.activities.visualization

import com.talrerel.osmose.callbacks.UpdateListener

internal class NavigationCallback(private val function: () -> Unit) :
    UpdateListener {
    override fun onUpdate() {
        function()
    }
}
