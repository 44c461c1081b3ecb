/*
 * Relays a click as the configurator input SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorThemesAllListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // The clicked view is not read; the send happens inside the block passed to the fragment's
    // withViewOrSkip.
    fragment.withViewOrSkip {
      ServiceLocator.configurator()
        .onInput(ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL)
    }
  }
}
