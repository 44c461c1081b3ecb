/*
 * Reads CONFIGURATOR_INITIAL_ZOOM, which is stored as a Float app parameter, and widens it to a
 * Double for the caller.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.TalrerelPreferences

object InitialZoomGetter : (Context) -> Double {
    override fun invoke(context: Context) =
        TalrerelPreferences.getFloatAppParameter(context, "CONFIGURATOR_INITIAL_ZOOM").toDouble()
}
