package com.talrerel.osmose.core.controller.configurator.captures

/**
 * The configurator's captures: the editors of the current capture's photo (exposure, lines,
 * eraser), the white page, and the camera of the user's capture.
 */
interface ConfiguratorCaptures {

    enum class UserCaptureState {
        NO_CURRENT_CAPTURE,
        WAITING_FOR_RESULT,
    }

    fun exposure(): ConfiguratorCaptureEditor
    fun lines(): ConfiguratorCaptureEditor
    fun eraser(): ConfiguratorCaptureEditor
    fun whitePage(): ConfiguratorWhitePage

    /** Keeps the camera of the verticality editor as the user capture's camera. */
    fun saveCamera()

    /** Keeps the mask drawn in the editor. */
    fun saveEditorMask()

    /** Puts the user capture's camera back to where the photo was taken. */
    fun resetCamera()
}
