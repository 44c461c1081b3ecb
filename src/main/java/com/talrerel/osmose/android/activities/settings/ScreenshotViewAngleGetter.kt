/*
 * Reads the horizontal screenshot view-angle int parameter and widens it to Double, which every
 * int value converts to exactly.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object ScreenshotViewAngleGetter : (Context) -> Double {
  override fun invoke(context: Context): Double =
      TalrerelPreferences.getIntAppParameter(
          context,
          "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL"
      ).toDouble()
}
