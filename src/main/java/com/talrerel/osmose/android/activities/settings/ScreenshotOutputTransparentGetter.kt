/*
 * Supplies the screenshot transparency flag as a (Context) -> Boolean function;
 * ScreenshotOutputTransparentSetter writes the same key from a button's checked state.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

/**
 * Reads the boolean stored under "SCREENSHOTATOR_OUTPUT_TRANSPARENT".
 */
object ScreenshotOutputTransparentGetter : (Context) -> Boolean {
  override fun invoke(context: Context): Boolean =
      TalrerelPreferences.getBooleanAppParameter(
          context,
          "SCREENSHOTATOR_OUTPUT_TRANSPARENT"
      )
}
