/*
 * Reads the CONTRAST_VALUE renderer setting as a Double for a Context; the object itself is the
 * function callers invoke.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object ContrastGetter : (Context) -> Double {
    override fun invoke(context: Context) =
            TalrerelPreferences.getDoubleRendererSettings(
                    context, "CONTRAST_VALUE")
}
