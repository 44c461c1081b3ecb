/*
 * Converts a click into the configurator input SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorPossibilitiesAllListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // The view argument is ignored, so one instance can serve any number of views with the same
    // effect.
    fragment.withViewOrSkip {
      ServiceLocator.configurator().onInput(
        ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL
      )
    }
  }
}
