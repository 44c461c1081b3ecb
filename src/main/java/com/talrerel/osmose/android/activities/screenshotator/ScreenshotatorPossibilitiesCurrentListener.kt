/*
 * Each click sends the fixed input SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT to the
 * configurator.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorPossibilitiesCurrentListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    fragment.withViewOrSkip {
      // This runs only as part of the fragment's withViewOrSkip block, and the configurator is
      // resolved anew for every click.
      ServiceLocator.configurator()
        .onInput(
          ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT
        )
    }
  }
}
