/*
 * Returns the translation filter dcutoff value from the filter settings as a Double, looked up by
 * key alone.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object TranslationFilterDcutoffGetter : (Context) -> Double {
  override fun invoke(it: Context): Double = TalrerelPreferences.getFilterSettings(
      "TRANSLATION_FILTER_DCUTOFF"
  )
}
