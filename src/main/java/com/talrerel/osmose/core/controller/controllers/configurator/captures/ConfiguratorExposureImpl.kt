/*
 * Handles the exposure-fix step of capture editing. The begin input enters the exposure-fix 3D
 * mode and picks the current base capture, and later inputs map to the base class's cancel, save,
 * apply and reset steps. Processing turns an input file into an output file through the app
 * controller, and exit restores the capture's own 3D mode.
 */
package com.talrerel.osmose.core.controller.controllers.configurator.captures

import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorCaptureEffectBase
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture

class ConfiguratorExposureImpl : ConfiguratorCaptureEffectBase() {

    override fun onInput(input: Inputs): Boolean {
        when (input) {
            // Only this input is reported as unhandled; every other one, known or not, returns
            // true.
            Inputs.EXPOSURE_FIX_BEGIN_INIT -> return false

            Inputs.EXPOSURE_FIX_BEGIN -> {
                // The mode is set through the configurator from the service locator rather than
                // through controller, though controller is still required on the next line.
                ServiceLocator.configurator().set3DMode(Mode3d.EXPOSURE_FIX)
                val optionalBaseCapture = controller!!.model.project.environmentHolder.environment().currentBaseCapture()
                if (optionalBaseCapture.isPresent) {
                    setCapture(optionalBaseCapture.get())
                }
            }

            Inputs.EXPOSURE_FIX_RESET -> cancel()

            Inputs.EXPOSURE_FIX_APPLY -> save()

            Inputs.EXPOSURE_FIX_VALIDATE -> apply()

            Inputs.EXPOSURE_FIX_CANCEL -> resetEffect()
            else -> {}
        }
        return true
    }

    override fun goBack(): Boolean {
        apply()
        return true
    }

    override fun tempFileKey() = ConfiguratorController.SavedStateKeys.EXPOSURE_TEMP_FILE
    override fun resetCaptureKey() = ConfiguratorController.SavedStateKeys.EXPOSURE_RESET_CAPTURE
    override fun captureKey() = ConfiguratorController.SavedStateKeys.EXPOSURE_CAPTURE
    override fun linked3DMode() = Mode3d.EXPOSURE_FIX

    override fun process(inputFile: String, outputFile: String, capture: BaseCapture): Boolean {
        // Success is whatever runProcess reports for the two paths.
        return ServiceLocator.controllerApp().runProcess(inputFile, outputFile)
    }

    override fun exit() {
        if (controller != null && capture.isPresent) {
            controller!!.set3DMode(capture.get().associated3dMode())
        }
    }
}
