/*
 * Turns a click into the fixed Configurator input for exporting the current JSON, with the
 * configurator looked up through the service locator on each click.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ExportJsonCurrentClickListener
/**
 * Click listener responsible for sending the associated Configurator input.
 */
    (private val fragment: ScreenshotatorFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The view argument is unused; the input is sent only from inside the withView block, so
        // that call decides whether it fires.
        fragment.withView {
            ServiceLocator.configurator()
                .onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_JSON_CURRENT)
        }
    }
}
