/*
 * Returns the rotation filter mincutoff value from the filter settings as a Double, looked up by
 * key alone.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object RotationFilterMincutoffGetter : (Context) -> Double {
  override fun invoke(it: Context): Double = TalrerelPreferences.getFilterSettings(
      "ROTATION_FILTER_MINCUTOFF"
  )
}
