/*
 * Exposes the stored login as a (Context) -> String function object; LoginSetter writes under the
 * same key.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

/**
 * Reads the string stored under "ECOLIX_LOGIN".
 */
object LoginGetter : (Context) -> String {
  override fun invoke(context: Context): String = TalrerelPreferences.getStringAppParameter(
      context,
      "ECOLIX_LOGIN"
  )
}
