/*
 * Sends the configurator input SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT whenever the bound
 * view is clicked.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorFurnitureCurrentListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // The clicked view is unused, and sending is wrapped in the fragment's withViewOrSkip block.
    fragment.withViewOrSkip {
      ServiceLocator.configurator().onInput(
        ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT
      )
    }
  }
}
