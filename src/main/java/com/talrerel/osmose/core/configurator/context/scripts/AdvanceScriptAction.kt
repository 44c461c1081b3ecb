/*
 * RxJava action that, when run, passes its held scripts to advanceScriptOf.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import io.reactivex.functions.Action

internal class AdvanceScriptAction(private val scripts: ConfiguratorScripts) : Action {
  override fun run() = advanceScriptOf(scripts)
}
