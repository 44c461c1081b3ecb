/*
 * Saves a new login string under the key LoginGetter reads, so both key strings must stay
 * identical.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object LoginSetter : (Context, String) -> Unit {
  override fun invoke(context: Context, newValue: String) {
    TalrerelPreferences.setStringAppParameter(
        context,
        "ECOLIX_LOGIN",
        newValue
    )
  }
}
