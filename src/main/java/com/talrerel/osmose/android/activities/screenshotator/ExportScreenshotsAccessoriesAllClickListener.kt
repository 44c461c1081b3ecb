/*
 * Turns a click into the fixed Configurator input for taking screenshots of all accessories, with
 * the configurator looked up on each click.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ExportScreenshotsAccessoriesAllClickListener
(private val fragment: ScreenshotatorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The clicked view is ignored; the input is sent only from inside the withView block,
        // which governs whether it runs.
        fragment.withView {
            ServiceLocator.configurator()
                .onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL)
        }
    }
}
