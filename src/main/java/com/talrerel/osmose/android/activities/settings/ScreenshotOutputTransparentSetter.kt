package com.talrerel.osmose.android.activities.settings

import android.widget.CompoundButton
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.core.app.modules.ServiceLocator

/**
 * Meant for a checked-change listener; it takes its context from the button.
 */
object ScreenshotOutputTransparentSetter : (CompoundButton, Boolean) -> Unit {
  override fun invoke(button: CompoundButton, isChecked: Boolean) {
    val context = button.context
    TalrerelPreferences.setBooleanAppParameter(
        context,
        "SCREENSHOTATOR_OUTPUT_TRANSPARENT",
        isChecked
    )
    // Runs only after the new value has been saved, so the screenshot generator's settings
    // applied again read the new one.
    ServiceLocator.applyScreenshotatorSettings()
  }
}
