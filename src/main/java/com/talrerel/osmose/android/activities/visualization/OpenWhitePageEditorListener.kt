package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.app.modules.ServiceLocator

/**
 * A stateless click handler that ignores the clicked view and sends WHITEPAGE_BEGIN to the
 * configurator from the service locator.
 */
internal object OpenWhitePageEditorListener : View.OnClickListener {
    override fun onClick(v: View) {
        ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_BEGIN)
    }
}
