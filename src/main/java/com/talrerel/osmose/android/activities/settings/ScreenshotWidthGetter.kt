/*
 * Reads SCREENSHOTATOR_OUTPUT_WIDTH as an Int and returns it as a Double; ScreenshotWidthSetter
 * writes the same key.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object ScreenshotWidthGetter : (Context) -> Double {
    override fun invoke(context: Context) =
        TalrerelPreferences.getIntAppParameter(context, "SCREENSHOTATOR_OUTPUT_WIDTH")
            .toDouble()
}
