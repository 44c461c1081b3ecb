/*
 * Maps a click on the screenshotator screen to one fixed report request sent to the configurator.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

/**
 * Sends the fixed all-dimension-checker report input, only when withViewOrSkip runs its
 * block.
 */
class DimensionCheckerAllClickListener(private val fragment: ScreenshotatorFragment) : View.OnClickListener {
    /**
     * The clicked view is ignored, so the same input goes out whatever view this listener is
     * attached to.
     */
    override fun onClick(dimension: View) {
        fragment.withViewOrSkip {
            ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL)
        }
    }
}
