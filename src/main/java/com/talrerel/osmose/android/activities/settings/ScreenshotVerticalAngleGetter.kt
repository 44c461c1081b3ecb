/*
 * Reads SCREENSHOTATOR_VIEW_ANGLE_VERTICAL, an Int parameter, as a Double;
 * ScreenshotVerticalAngleSetter writes the same key.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object ScreenshotVerticalAngleGetter : (Context) -> Double {
    override fun invoke(context: Context) =
        TalrerelPreferences.getIntAppParameter(context, "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL")
            .toDouble()
}
