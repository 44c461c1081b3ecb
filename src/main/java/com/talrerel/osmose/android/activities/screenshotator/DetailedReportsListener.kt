/*
 * Saves a toggle's checked state as a boolean app parameter each time it changes.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.widget.CompoundButton
import com.talrerel.osmose.android.util.TalrerelPreferences

internal class DetailedReportsListener(private val screenshotatorView: ScreenshotatorFragment.ScreenshotatorView) :
    CompoundButton.OnCheckedChangeListener {
    /**
     * Persist the detailed reports setting.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton?, isDetailed: Boolean) {
        // The context is taken from the view's root, so the listener holds no context of its own;
        // the key string must match the one used wherever this parameter is read.
        TalrerelPreferences.setBooleanAppParameter(
            screenshotatorView.root.context,
            "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS",
            isDetailed
        )
    }
}
