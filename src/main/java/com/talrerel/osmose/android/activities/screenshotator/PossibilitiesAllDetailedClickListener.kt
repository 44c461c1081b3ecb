/*
 * Turns a click into the all-possibilities report request, picking the detailed or plain input
 * from the report-detailed checkbox.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class PossibilitiesAllDetailedClickListener(
    private val fragment: ScreenshotatorFragment,
    private val screenshotatorView: ScreenshotatorFragment.ScreenshotatorView
) : View.OnClickListener {

    override fun onClick(possibilities: View) {
        // Whatever withViewOrSkip supplies is unused; the checkbox comes from the view
        // passed to the constructor.
        fragment.withViewOrSkip {
            // The checkbox is read when the block runs, not at construction: ticked sends the
            // DETAILED input and unticked sends the plain one, with one input per run.
            ServiceLocator.configurator().onInput(
                if (screenshotatorView.reportDetailed.isChecked)
                    ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED
                else
                    ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL
            )
        }
    }
}
