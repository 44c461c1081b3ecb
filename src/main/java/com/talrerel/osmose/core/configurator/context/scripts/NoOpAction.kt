/*
 * Stateless action whose run does nothing, usable wherever an Action is required.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import io.reactivex.functions.Action

internal object NoOpAction : Action {
  override fun run() = Unit
}
