/*
 * Saves a screenshot output height that arrives as a Double as an int app parameter.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object ScreenshotOutputHeightSetter : (Context, Double) -> Unit {
  override fun invoke(context: Context, outputHeight: Double) {
    // toInt truncates toward zero, so 1080.6 is stored as 1080.
    TalrerelPreferences.setIntAppParameter(
        context,
        "SCREENSHOTATOR_OUTPUT_HEIGHT",
        outputHeight.toInt()
    )
  }
}
