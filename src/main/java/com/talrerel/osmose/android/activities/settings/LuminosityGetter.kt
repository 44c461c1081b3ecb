/*
 * Reads the LUMINOSITY_VALUE renderer setting as a Double, the same way ContrastGetter reads
 * CONTRAST_VALUE.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object LuminosityGetter : (Context) -> Double {
    override fun invoke(context: Context) =
            TalrerelPreferences.getDoubleRendererSettings(
                    context, "LUMINOSITY_VALUE")
}
