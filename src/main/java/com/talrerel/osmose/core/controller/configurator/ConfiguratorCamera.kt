package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.app.modules.ControllerApp.NumericSetting
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator

/**
 * The configurator's camera as the screenshot tools place it.
 */
object ConfiguratorCamera {
    /**
     * A camera pose from the screenshot settings: their horizontal and vertical view angles (the
     * vertical one negated, as the scripts' camera positions store it) and the initial zoom.
     */
    fun createPositionSettings(): CameraAnimator.CameraSettings = CameraAnimator.CameraSettings(
        ServiceLocator.numericSetting(NumericSetting.SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL).toFloat(),
        -ServiceLocator.numericSetting(NumericSetting.SCREENSHOTATOR_VIEW_ANGLE_VERTICAL).toFloat(),
        ServiceLocator.numericSetting(NumericSetting.CAMERA_INITIAL_POSITION_FACTOR).toFloat()
    )
}
