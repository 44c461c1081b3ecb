/*
 * Turns a click on any view into a banner-collapse input for the configurator.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

/**
 * Collapse click listener.
 */
object CollapseClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // The clicked view is never read, so a null view is handled the same way.
        ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.BANNER_COLLAPSE)
    }
}
