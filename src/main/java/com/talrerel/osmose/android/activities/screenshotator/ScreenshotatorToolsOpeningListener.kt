/*
 * Forwards a click as the configurator input SCREENSHOTATOR_TOOLS_OPENING.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorToolsOpeningListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    // Only the fragment is kept; the configurator is looked up per click inside this
    // withViewOrSkip block.
    fragment.withViewOrSkip {
      ServiceLocator.configurator().onInput(
        ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_TOOLS_OPENING
      )
    }
  }
}
