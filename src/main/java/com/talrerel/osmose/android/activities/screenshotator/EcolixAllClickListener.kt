/*
 * Turns a click into the fixed Ecolix-all report input for the configurator.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class EcolixAllClickListener(private val fragment: ScreenshotatorFragment) : View.OnClickListener {
    override fun onClick(ecolix: View) {
        // Nothing is sent unless withViewOrSkip runs this block, and the clicked view is never
        // read.
        fragment.withViewOrSkip {
            ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_ECOLIX_ALL)
        }
    }
}
