/*
 * Reads an Int app parameter under a key fixed at construction, so one class can serve many
 * integer settings.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

class PreferenceGetter(
        private val key: String
) : (Context) -> Int {
    override fun invoke(context: Context) =
            TalrerelPreferences.getIntAppParameter(context, key)
}
