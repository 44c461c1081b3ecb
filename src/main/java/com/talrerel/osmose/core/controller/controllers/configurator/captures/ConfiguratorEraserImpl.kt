/*
 * Drives the eraser step of capture editing: input events pick the current base capture and route
 * to the effect base class's cancel, save, reset and apply steps. The key and mode overrides tell
 * that base class which saved-state slots and 3D mode belong to the eraser. The begin input has to
 * come first, because it switches the 3D view to eraser mode and sets the capture that later steps
 * work on. Processing reads the capture's serialized line points and camera vectors, and exit
 * hands the 3D view back to the capture's own mode.
 */
package com.talrerel.osmose.core.controller.controllers.configurator.captures

import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorCaptureEffectBase
import com.badlogic.gdx.math.Vector2
import com.google.common.collect.Lists
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.EditHistory

class ConfiguratorEraserImpl : ConfiguratorCaptureEffectBase() {

    override fun onInput(input: Inputs): Boolean {
        when (input) {
            // Without a current base capture the view still enters eraser mode, but no capture is
            // set.
            Inputs.ERASER_FIX_BEGIN -> {
                controller!!.set3DMode(Mode3d.ERASER)
                val optionalBaseCapture = controller!!.model.project.environmentHolder.environment().currentBaseCapture()
                if (optionalBaseCapture.isPresent) {
                    setCapture(optionalBaseCapture.get())
                }
            }
            Inputs.ERASER_FIX_RESET -> cancel()
            Inputs.ERASER_FIX_APPLY -> save()
            Inputs.ERASER_FIX_CANCEL -> resetEffect()
            Inputs.ERASER_FIX_VALIDATE -> apply()
            else -> {}
        }
        // Every input, including unrelated ones, is reported as handled.
        return true
    }

    override fun goBack(): Boolean {
        apply()
        return true
    }

    override fun tempFileKey() = ConfiguratorController.SavedStateKeys.ERASER_TEMP_FILE
    override fun resetCaptureKey() = ConfiguratorController.SavedStateKeys.ERASER_RESET_CAPTURE
    override fun captureKey() = ConfiguratorController.SavedStateKeys.ERASER_CAPTURE
    override fun linked3DMode() = Mode3d.ERASER

    override fun process(inputFile: String, outputFile: String, capture: BaseCapture): Boolean {
        val hardEraseLines: List<Vector2>
        hardEraseLines = if (capture.lines().isPresent) {
            EditHistory.deserialize(capture.lines().get())
        } else {
            Lists.newArrayList()
        }

        // Each two consecutive points form one segment, so an odd last point is dropped: 5 points
        // give 2 segments from points 0-1 and 2-3, and the loop stops at i = 4 because 4 < 4
        // fails.
        val countPanels = hardEraseLines.size / 2
        val x0 = IntArray(countPanels)
        val x1 = IntArray(countPanels)
        val y0 = IntArray(countPanels)
        val y1 = IntArray(countPanels)

        var i = 0
        while (i < hardEraseLines.size - 1) {
            val p0 = hardEraseLines[i]
            val p1 = hardEraseLines[i + 1]
            // Coordinates are truncated toward zero, so 3.7 becomes 3 and -3.7 becomes -3.
            x0[i / 2] = p0.x.toInt()
            y0[i / 2] = p0.y.toInt()
            x1[i / 2] = p1.x.toInt()
            y1[i / 2] = p1.y.toInt()

            i += 2
        }

        val position = capture.cameraPosition
        val cameraPosition = floatArrayOf(position.x, position.y, position.z)
        val direction = capture.cameraDirection
        val cameraDirection = floatArrayOf(direction.x, direction.y, direction.z)
        val up = capture.cameraUp
        val cameraUp = floatArrayOf(up.x, up.y, up.z)
        // the collected lines and camera values are not handed on; processing always reports success
        return true
    }

    override fun exit() {
        if (this.controller != null && this.capture.isPresent) {
            this.controller!!.set3DMode(this.capture.get().associated3dMode())
        }
    }
}
