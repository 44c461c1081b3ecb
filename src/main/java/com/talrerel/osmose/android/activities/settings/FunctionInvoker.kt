package com.talrerel.osmose.android.activities.settings

import com.talrerel.osmose.core.utils.callbacks.Callback

// Adapts a Kotlin function to the Callback interface.
internal class FunctionInvoker(
    private val action: () -> Unit
) : Callback
{
    // Each call runs the wrapped action once, on the caller's thread.
    override fun call()
    {
        action.invoke()
    }
}
