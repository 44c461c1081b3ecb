/*
 * A click on the view it is set on posts PROJECT_CREATE to the configurator from ServiceLocator;
 * the click reads nothing from the menu.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener

/**
 * Starts a new project through the configurator's PROJECT_CREATE input.
 */
internal class NewWordListener(private val initializer: ProjectMenuInitializer) : View.OnClickListener {
    override fun onClick(v: View) {
        ServiceLocator.configurator().onInput(ConfiguratorInputsListener.Inputs.PROJECT_CREATE)
    }
}
