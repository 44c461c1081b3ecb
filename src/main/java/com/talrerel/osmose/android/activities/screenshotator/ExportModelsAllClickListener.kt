/*
 * Turns a click into the fixed export-all-models input for the configurator.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ExportModelsAllClickListener(private val fragment: ScreenshotatorFragment) : View.OnClickListener {
    override fun onClick(allModels: View) {
        // The input is sent only if withViewOrSkip runs this block, and the clicked view is not
        // read.
        fragment.withViewOrSkip {
            ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_ALL)
        }
    }
}
