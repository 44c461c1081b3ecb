/*
 * One shared instance: a click on any view posts VERTICALITY_BEGIN to the configurator that
 * ServiceLocator returns, whichever view was clicked.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.app.modules.ServiceLocator

/**
 * Signals the verticality-begin input to the shared services.
 */
internal object OpenVerticalityEditorListener : View.OnClickListener {
    override fun onClick(v: View) {
        ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.VERTICALITY_BEGIN)
    }
}
