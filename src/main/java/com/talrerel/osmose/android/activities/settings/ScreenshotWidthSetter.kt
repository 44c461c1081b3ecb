/*
 * Stores a Double width under SCREENSHOTATOR_OUTPUT_WIDTH as an Int.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object ScreenshotWidthSetter : (Context, Double) -> Unit {
    /**
     * toInt truncates, so 1080.9 is saved as 1080, and NaN becomes 0.
     */
    override fun invoke(
        context: Context,
        newValue: Double,
    ) = TalrerelPreferences.setIntAppParameter(
        context,
        "SCREENSHOTATOR_OUTPUT_WIDTH",
        newValue.toInt(),
    )
}
