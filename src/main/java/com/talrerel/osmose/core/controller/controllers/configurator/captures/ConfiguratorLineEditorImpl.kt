/*
 * Switches the 3D view into line-editor mode over a capture photo and drives the editor by
 * queueing pause and resume commands to the 3D engine. Clear pauses, while validate and back both
 * resume, and each acts only when the engine reports ready. Begin opens line-editor mode only for
 * a capture that has a photo to show. Unlike the capture effects, it keeps no saved state and
 * resets nothing.
 */
package com.talrerel.osmose.core.controller.controllers.configurator.captures

import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorCaptureEditorBase
import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import java.io.Serializable

class ConfiguratorLineEditorImpl : ConfiguratorCaptureEditorBase() {
    /**
     * If the engine is not ready, the resume is dropped and not retried later.
     */
    private fun save() {
        if (EngineCommands.isReady()) {
            EngineCommands.addResume()
        }
    }

    override fun onInput(input: Inputs): Boolean {
        when (input) {
            Inputs.LINE_EDITOR_CLEAR -> if (EngineCommands.isReady()) {
                EngineCommands.addPause()
            }

            Inputs.LINE_EDITOR_VALIDATE_RESULT -> save()

            Inputs.LINE_EDITOR_BEGIN -> {
                val optionalBaseCapture = controller!!.model.project.environmentHolder.environment().currentBaseCapture()
                if (optionalBaseCapture.isPresent) {
                    val photo = (if (optionalBaseCapture.isPresent) optionalBaseCapture.get().photoToDisplay() else Optional.absent<String>())
                    if (photo.isPresent) {
                        controller!!.set3DMode(Mode3d.LINE_EDITOR)
                    } else {
                        // A capture without a photo is reported as an error and the 3D mode stays
                        // unchanged; with no current capture at all, nothing happens.
                        ServiceLocator.controllerApp().showError(ErrorBuilder.from(NullPointerException("Capture photo is null")).error)
                    }
                }
            }
            else -> {}
        }
        return true
    }

    override fun goBack(): Boolean {
        // Going back resumes the engine just as validating does, and is always reported as
        // handled.
        save()
        return true
    }

    override fun reset() {}

    /** The line editor keeps nothing of its own across the 3D view's reloads and restarts. */
    override fun onFinishLoading3DMode() {}

    override fun retrieveState(savedState: Optional<Map<Enum<*>, Serializable>>) {}

    override fun saveState(outState: MutableMap<Enum<*>, Serializable>) {}
}
