/*
 * Wraps one capture update as an RxJava Action that runs later. Running it passes the stored
 * capture and saving modes to EnvironmentData.updateBaseCapture.
 */
package com.talrerel.osmose.core.datalayer.local.environment

import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import io.reactivex.functions.Action

class CaptureUpdateAction(
    private val environmentData: EnvironmentData,
    private val capture: BaseCapture,
    private val savingModes: Array<EnvironmentData.CaptureSavingMode>
) : Action {

    override fun run() {
        // The spread operator turns the array into the vararg parameter, so every stored mode is
        // passed on.
        environmentData.updateBaseCapture(capture, *savingModes)
    }
}
