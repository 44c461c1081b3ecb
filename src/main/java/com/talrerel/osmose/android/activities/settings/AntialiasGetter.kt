/*
 * Reads the boolean app parameter ANTIALIAS_ACTIVATION for a Context; the object itself is the
 * function callers invoke.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object AntialiasGetter : (Context) -> Boolean {
    override fun invoke(context: Context) =
            TalrerelPreferences.getBooleanAppParameter(context, "ANTIALIAS_ACTIVATION")
}
