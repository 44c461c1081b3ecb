package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

/**
 * Same as the all-possibilities listener, but for the current possibilities: detailed or plain
 * depending on the checkbox.
 */
class PossibilitiesCurrentDetailedClickListener(
    private val fragment: ScreenshotatorFragment,
    private val screenshotatorView: ScreenshotatorFragment.ScreenshotatorView
) : View.OnClickListener {

    override fun onClick(possibilities: View) {
        // The checkbox is read from the constructor's view, not from what withViewOrSkip
        // provides, so both must refer to the same screen.
        fragment.withViewOrSkip {
            ServiceLocator.configurator().onInput(
                if (screenshotatorView.reportDetailed.isChecked)
                    ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED
                else
                    ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT
            )
        }
    }
}
