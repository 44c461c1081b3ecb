/*
 * Stores a Double under SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL as an Int app parameter.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object ScreenshotHorizontalAngleSetter : (Context, Double) -> Unit {
    /**
     * toInt truncates toward zero, so 45.9 is stored as 45 and -1.5 as -1.
     */
    override fun invoke(
        context: Context,
        newValue: Double,
    ) = TalrerelPreferences.setIntAppParameter(
        context,
        "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL",
        newValue.toInt(),
    )
}
