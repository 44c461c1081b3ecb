/*
 * Forwards any error from the export subscription to onScriptError together with its held scripts.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import io.reactivex.functions.Consumer

internal class ExportErrorConsumer(private val scripts: ConfiguratorScripts) : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    onScriptError(scripts, e)
  }
}
