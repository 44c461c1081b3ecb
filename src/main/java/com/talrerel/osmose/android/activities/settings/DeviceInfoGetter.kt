/*
 * Returns the spinnerOrder of the currently selected screenshot overlay for the given Context.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import com.talrerel.osmose.android.util.ScreenshotOverlayHelper

object DeviceInfoGetter : (Context) -> Int {
    /**
     * The !! throws a NullPointerException when no overlay is selected, so an overlay must be
     * chosen before this runs.
     */
    override fun invoke(context: Context) =
            ScreenshotOverlayHelper.getSelectedScreenshotOverlay(context)!!.spinnerOrder
}
