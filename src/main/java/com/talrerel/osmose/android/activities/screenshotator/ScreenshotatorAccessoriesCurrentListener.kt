/*
 * Turns a click into the fixed configurator input SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorAccessoriesCurrentListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // The clicked view is ignored, and the input is sent only from inside the block given to the
    // fragment's withViewOrSkip.
    fragment.withViewOrSkip {
      ServiceLocator.configurator().onInput(
        ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT
      )
    }
  }
}
