/*
 * RxJava action run when the export completes. It logs a completion message through the service
 * locator's logger and then calls endScriptOf for its scripts.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import com.talrerel.osmose.core.app.modules.ServiceLocator
import io.reactivex.functions.Action

internal class ExportCompletedAction(private val scripts: ConfiguratorScripts) : Action {
  override fun run() {
    val s = ServiceLocator.logger()
    s.log("Configuration exported !", true)
    endScriptOf(scripts)
  }
}
