/*
 * On click, passes the constant input SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL to the
 * configurator.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

class ScreenshotatorFurnituresAllListener constructor(
  private val fragment: ScreenshotatorFragment
) : View.OnClickListener {
  override fun onClick(view: View?) {
    fragment.withViewOrSkip {
      // The configurator is looked up through ServiceLocator on each click, inside the block
      // handed to withViewOrSkip.
      ServiceLocator.configurator().onInput(
        ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL
      )
    }
  }
}
