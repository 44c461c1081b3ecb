/*
 * Saves a new store code under the key StoreCodeGetter reads, so both key strings must stay
 * identical.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object StoreCodeSetter : (Context, String) -> Unit {
  override fun invoke(context: Context, newValue: String) {
    TalrerelPreferences.setStringAppParameter(
        context,
        "ECOLIX_STORE_CODE",
        newValue
    )
  }
}
