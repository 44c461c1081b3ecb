/*
 * When invoked, asks the controller app to navigate to the PRICE_CONFIGURABLE refreshable. It
 * holds no state, so one shared object serves every caller.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator

object PriceConfigurableSelector : () -> Unit {

    override fun invoke() {
        ServiceLocator.controllerApp().navigate(ControllerApp.Refreshable.PRICE_CONFIGURABLE)
    }
}
