/*
 * Writes a Double as an Int to SCREENSHOTATOR_VIEW_ANGLE_VERTICAL, the key
 * ScreenshotVerticalAngleGetter reads.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object ScreenshotVerticalAngleSetter : (Context, Double) -> Unit {
    /**
     * Fractions are truncated, so writing 30.7 and reading it back gives 30.0.
     */
    override fun invoke(
        context: Context,
        newValue: Double,
    ) = TalrerelPreferences.setIntAppParameter(
        context,
        "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL",
        newValue.toInt(),
    )
}
