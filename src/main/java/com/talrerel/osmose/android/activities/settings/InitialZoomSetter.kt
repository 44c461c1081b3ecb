/*
 * Writes a Double zoom into the Float app parameter CONFIGURATOR_INITIAL_ZOOM, the key
 * InitialZoomGetter reads back.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object InitialZoomSetter : (Context, Double) -> Unit {
    override fun invoke(context: Context, newValue: Double) {
        // Narrowing to Float drops precision, so a value read back may differ slightly from the
        // Double written.
        TalrerelPreferences.setFloatAppParameter(
            context,
            "CONFIGURATOR_INITIAL_ZOOM",
            newValue.toFloat(),
        )
    }
}
