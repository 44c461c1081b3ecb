/*
 * Turns a click into the fixed Configurator input for opening the tools, with the configurator
 * looked up through the service locator on each click.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ToolsOpeningClickListener
/**
 * Click listener responsible for sending the associated Configurator input.
 */
    (private val fragment: ScreenshotatorFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // The view argument is never read; the input goes out only from within the block passed to
        // withView, so that call decides whether it fires.
        fragment.withView {
            ServiceLocator.configurator()
                .onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_TOOLS_OPENING)
        }
    }
}
