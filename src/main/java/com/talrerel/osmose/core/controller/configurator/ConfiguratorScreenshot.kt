package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator

/**
 * The configurator's screenshots, as [ConfiguratorController.screenshots] hands them out.
 */
interface ConfiguratorScreenshot {
    /**
     * Renders the scene with the camera settings and stores the image; a project screenshot then
     * finalizes the project with it for the input that asked.
     */
    fun saveBaseCapture(
        type: CaptureHelper.ScreenshotType,
        source: ConfiguratorInputsListener.Inputs,
        cameraSettings: CameraAnimator.CameraSettings
    )
}
