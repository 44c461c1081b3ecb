/*
 * Builds a WhitePageCapture from a row's id and update date, giving fillCaptures the type that its
 * white page cast depends on.
 */
package com.talrerel.osmose.core.datalayer.local.environment

import com.google.common.base.Optional
import com.talrerel.osmose.core.tools.interfaces.BiFunction
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import java.util.Date

internal object WhitePageCaptureCreator : BiFunction<Long, Optional<Date>, WhitePageCapture> {
    override fun apply(id: Long, captureDate: Optional<Date>): WhitePageCapture =
        WhitePageCapture(id, captureDate)
}
