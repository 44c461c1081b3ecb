/*
 * Saves a max count that arrives as a Double as an int app parameter.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object MaxCountSetter : (Context, Double) -> Unit {
  override fun invoke(context: Context, maxCount: Double) {
    // toInt truncates toward zero, so 7.9 is stored as 7.
    TalrerelPreferences.setIntAppParameter(
        context,
        "CONFIGURATION_MAX_COUNT",
        maxCount.toInt()
    )
  }
}
