/*
 * Builds a UserCapture from a row's id and update date, so fillCaptures can restore user captures
 * through the generic BiFunction.
 */
package com.talrerel.osmose.core.datalayer.local.environment

import com.google.common.base.Optional
import com.talrerel.osmose.core.tools.interfaces.BiFunction
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import java.util.Date

internal object UserCaptureCreator : BiFunction<Long, Optional<Date>, UserCapture> {
    override fun apply(id: Long, captureDate: Optional<Date>): UserCapture =
        UserCapture(id, captureDate)
}
