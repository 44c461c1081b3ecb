/*
 * Forwards a click on any view to the configurator from ServiceLocator, passing along the
 * buttonInput of the buttons given at construction.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.core.app.modules.ServiceLocator

class ButtonInputClickListener(private val buttons: ButtonsManager.Buttons) : View.OnClickListener {
    override fun onClick(view: View?) {
        ServiceLocator.configurator().onInput(buttons.buttonInput)
    }
}
