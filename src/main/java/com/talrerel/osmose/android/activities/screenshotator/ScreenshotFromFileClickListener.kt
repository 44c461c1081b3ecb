package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

/**
 * Click handler that sends one fixed screenshotator input; the clicked view is ignored and nothing
 * else is read from the screen.
 */
class ScreenshotFromFileClickListener(private val fragment: ScreenshotatorFragment) : View.OnClickListener {
    override fun onClick(screenshotatorView: View) {
        // The input is sent only from inside withViewOrSkip, so that call governs whether
        // a click does anything.
        fragment.withViewOrSkip {
            ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_FROM_FILE)
        }
    }
}
