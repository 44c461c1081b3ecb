/*
 * Sends the single input SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT to the configurator on every
 * click.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorThemesCurrentListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // The configurator is obtained from ServiceLocator on each call, inside withViewOrSkip, and
    // the view argument goes unused.
    fragment.withViewOrSkip {
      ServiceLocator.configurator()
        .onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT)
    }
  }
}
