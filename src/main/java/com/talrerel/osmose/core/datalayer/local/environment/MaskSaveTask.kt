/*
 * Replaces a capture's mask with a new drawing and brings the mask table in line with it;
 * EnvironmentData.saveMaskAsync runs it on an io thread. The mask is cleared, then refilled from
 * the drawing. After that, an invalid mask deletes the row, a mask with id 0 or below is inserted
 * and takes the new id, and any other mask is updated.
 */
package com.talrerel.osmose.core.datalayer.local.environment

import com.google.common.base.Optional
import com.google.common.collect.Sets
import com.talrerel.osmose.core.geometry.DrawingResults
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

class MaskSaveTask(
    private val environmentData: EnvironmentData,
    private val mask: BaseCapture.CaptureMask,
    private val maskResult: DrawingResults,
    private val capture: BaseCapture
) : () -> Unit {

    override fun invoke() {
        mask.cleanMask()
        val maskString = maskResult.maskAsString
        // Null or empty drawing text becomes absent.
        mask.maskAsString = if (maskString.isNullOrEmpty()) Optional.absent<String>() else Optional.of(maskString!!)
        mask.maskAsImage = if (mask.maskAsString != null && maskResult.maskAsImage != null)
            Optional.of(maskResult.maskAsImage!!)
        else
            Optional.absent()

        if (!mask.isValid) {
            environmentData.environmentProvider.deleteMask(capture.type(), capture.id())
        } else if (mask.id <= 0) {
            mask.setId(environmentData.environmentProvider.createMasks(capture.type(), Sets.newHashSet(capture))[0])
        } else {
            environmentData.environmentProvider.updateMask(capture)
        }
    }
}
