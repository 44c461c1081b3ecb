/*
 * One shared instance: a click on any view posts EXPOSURE_FIX_BEGIN to the configurator that
 * ServiceLocator returns, whichever view was clicked.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.app.modules.ServiceLocator

/**
 * Signals the exposure-fix-begin input to the shared services.
 */
internal object OpenExposureEditorListener : View.OnClickListener {
    override fun onClick(v: View) {
        ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.EXPOSURE_FIX_BEGIN)
    }
}
