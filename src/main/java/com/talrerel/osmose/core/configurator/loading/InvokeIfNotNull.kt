/*
 * Runs the wrapped action if present, otherwise returns null.
 */
package com.talrerel.osmose.core.configurator.loading

internal class InvokeIfNotNull(private val action: (() -> Unit?)?) : () -> Unit? {
    override fun invoke(): Unit? = action?.invoke()
}
