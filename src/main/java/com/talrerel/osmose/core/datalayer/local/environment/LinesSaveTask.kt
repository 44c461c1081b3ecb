/*
 * Copies the lines drawn on a capture into that capture and writes only its LINES column through
 * the provider. EnvironmentData.saveLines runs it on the caller's thread; unlike
 * updateBaseCapture, it opens no transaction and does not check the id.
 */
package com.talrerel.osmose.core.datalayer.local.environment

import com.google.common.base.Optional
import com.talrerel.osmose.core.geometry.LineResults
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

class LinesSaveTask(
    private val environmentData: EnvironmentData,
    private val lines: LineResults,
    private val capture: BaseCapture
) : () -> Unit {

    override fun invoke() {
        val linesString = lines.linesAsString
        // Null or empty line text is stored as absent.
        capture.setLines(if (linesString.isNullOrEmpty()) Optional.absent<String>() else Optional.of(linesString!!))
        environmentData.environmentProvider.updateBaseCapture(capture, EnvironmentData.CaptureSavingMode.LINES)
    }
}
