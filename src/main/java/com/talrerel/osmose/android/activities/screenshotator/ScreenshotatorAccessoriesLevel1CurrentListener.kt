/*
 * Maps a click to the single configurator input
 * SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorAccessoriesLevel1CurrentListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    fragment.withViewOrSkip {
      // The configurator is fetched from the service locator on every click rather than held in a
      // field, so only the fragment is kept.
      ServiceLocator.configurator()
        .onInput(
          ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT
        )
    }
  }
}
