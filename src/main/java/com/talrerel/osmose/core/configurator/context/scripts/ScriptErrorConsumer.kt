/*
 * Error consumer that forwards each throwable, with its held scripts, to onScriptError.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import io.reactivex.functions.Consumer

internal class ScriptErrorConsumer(private val scripts: ConfiguratorScripts) : Consumer<Throwable> {
  override fun accept(it: Throwable) = onScriptError(scripts, it)
}
