/*
 * Routes configurator inputs by name prefix to the exposure, line, eraser and white-page editors,
 * or handles mask drawing inputs here, and queues engine commands to save the camera or mask and
 * to reset the camera. bindWithController must run before any method that uses controller with !!,
 * or that call throws. Capture results arrive through OnCaptureReceived, which calls onResult.
 * onResult creates a project only while captureState is WAITING_FOR_RESULT, then sets the state
 * back to NO_CURRENT_CAPTURE and reports the AR state to capture listeners. The error callbacks
 * show a user error and refresh the screen state.
 */
package com.talrerel.osmose.core.controller.configurator.captures

import com.talrerel.osmose.core.controller.controllers.configurator.captures.ConfiguratorEraserImpl
import com.talrerel.osmose.core.controller.controllers.configurator.captures.ConfiguratorExposureImpl
import com.talrerel.osmose.core.controller.controllers.configurator.captures.ConfiguratorLineEditorImpl
import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.exceptions.CaptureCreationException
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.TypeConverter
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState

class ConfiguratorCapturesImpl : ConfiguratorCaptures {

    /**
     * Read only by updateButtons, where AR is enabled only if this is true and there is no current
     * capture.
     */
    @JvmField
    internal var isARReady = false

    /**
     * Starts at NO_CURRENT_CAPTURE; onResult expects WAITING_FOR_RESULT and sets it back to
     * NO_CURRENT_CAPTURE once it has handled a result.
     */
    @JvmField
    internal var captureState = ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE

    private val exposure: ConfiguratorExposureImpl = ConfiguratorExposureImpl()

    private val lineEditor: ConfiguratorLineEditorImpl = ConfiguratorLineEditorImpl()

    private val eraser: ConfiguratorEraserImpl = ConfiguratorEraserImpl()

    private val whitePage: ConfiguratorWhitePageImpl = ConfiguratorWhitePageImpl()

    /**
     * Defaults to true; while true, onResult ignores results entirely, so captureState is not
     * reset, and updateButtons notifies no listener.
     */
    var captureModeDisabled = true

    /**
     * Null until bindWithController runs.
     */
    var controller: ConfiguratorControllerImpl? = null

    override fun exposure(): ConfiguratorCaptureEditor = exposure

    override fun lines(): ConfiguratorCaptureEditor = lineEditor

    override fun eraser(): ConfiguratorCaptureEditor = eraser

    override fun whitePage(): ConfiguratorWhitePage = whitePage

    /** The editors and the white page edit the captures of this configurator. */
    internal fun bindWithController(controller: ConfiguratorControllerImpl) {
        this.controller = controller
        // The three editors bind through their own bindWithController, while the white page only
        // gets its field set.
        for (editor in listOf(exposure, lineEditor, eraser)) {
            editor.bindWithController(controller)
        }
        whitePage.controller = controller
    }

    /** The input of an editor's screen goes to that editor; true when it took it. */
    internal fun onInput(input: ConfiguratorInputsListener.Inputs): Boolean {
        // Dispatch uses the enum constant's name, so an input named LINE_EDITOR_ plus a suffix
        // goes to lineEditor, and that editor's answer is returned. An unmatched prefix returns
        // false, so the caller can hand the input elsewhere.
        val editor: ConfiguratorCaptureEditor = when {
            input.name.startsWith("EXPOSURE_FIX_") -> exposure
            input.name.startsWith("ERASER_FIX_") -> eraser
            input.name.startsWith("LINE_EDITOR_") -> lineEditor
            input.name.startsWith("WHITEPAGE_") -> whitePage
            input.name.startsWith("DRAWING_") -> return onDrawingInput(input)
            else -> return false
        }
        return editor.onInput(input)
    }

    /**
     * The mask editor draws on the capture's photo: undo, redo and clear go to the engine's
     * editor, validating keeps the mask.
     */
    private fun onDrawingInput(input: ConfiguratorInputsListener.Inputs): Boolean {
        // Every listed DRAWING_ input reports true even when nothing is queued; any other DRAWING_
        // input returns false.
        when (input) {
            ConfiguratorInputsListener.Inputs.DRAWING_BEGIN ->
                if (controller!!.model.project.environmentHolder.environment().currentBaseCapture().isPresent) {
                    controller!!.set3DMode(Mode3d.MASK_EDITOR)
                }
            // These three commands are queued only when the engine is ready; if it is not, the
            // input is dropped and not retried.
            ConfiguratorInputsListener.Inputs.DRAWING_UNDO -> if (EngineCommands.isReady()) EngineCommands.addResetView()
            ConfiguratorInputsListener.Inputs.DRAWING_REDO -> if (EngineCommands.isReady()) EngineCommands.addStatusUpdate()
            ConfiguratorInputsListener.Inputs.DRAWING_CLEAR -> if (EngineCommands.isReady()) EngineCommands.addClearCache()
            // Validation goes through saveEditorMask, so the busy guard applies to it as well.
            ConfiguratorInputsListener.Inputs.DRAWING_VALIDATE -> saveEditorMask()
            else -> return false
        }
        return true
    }

    override fun saveCamera() {
        // Only one engine command at a time: skipped while the screen is busy or the engine is not
        // ready, and marks the screen busy before asking the verticality editor for its camera.
        if (!controller!!.screenState.isBusy && EngineCommands.isReady()) {
            // Setting busy before queuing means a second call is skipped until the screen state
            // stops being busy; this method never clears the flag.
            controller!!.screenState.setBusy()
            EngineCommands.addUnload()
        }
    }

    override fun saveEditorMask() {
        // Same guard as saveCamera, but asks the editor for its mask.
        if (!controller!!.screenState.isBusy && EngineCommands.isReady()) {
            controller!!.screenState.setBusy()
            EngineCommands.addDispose()
        }
    }

    override fun resetCamera() {
        // Only the first user capture of the root environment is reset; with no captures the
        // Optional is absent and nothing happens.
        val captureToReset: Optional<UserCapture> = controller!!.model.project.root.environment().userCaptures().first()
        if (captureToReset.isPresent) {
            // The capture's own camera is reset even when the engine is not ready; the engine is
            // updated only when it is ready and displayCapture() returns true.
            captureToReset.get().resetToOriginalCamera()
            // reset camera state
            if (EngineCommands.isReady()) {
                if (controller!!.model.application.displayCapture()) {
                    // The engine camera is rebuilt from the reset capture's position, direction,
                    // up vector and field of view, with the vectors converted to the engine's
                    // vector type.
                    val cameraState = CameraState()
                    cameraState.position.set(
                        TypeConverter.toGdxVector(captureToReset.get().cameraPosition))
                    cameraState.direction.set(
                        TypeConverter.toGdxVector(captureToReset.get().cameraDirection))
                    cameraState.up.set(TypeConverter.toGdxVector(captureToReset.get().cameraUp))
                    cameraState.fieldOfView = captureToReset.get().fov
                    // Failures during captureBackground are shown through the application
                    // controller's error display.
                    EngineCommands.captureBackground(
                        EngineCommands.ErrorCallback { throwable ->
                            ServiceLocator.controllerApp().showError(
                                ErrorBuilder.Builder.error(throwable).build()
                            )
                        },
                        cameraState
                    )
                }
            }
        }
    }

    private fun updateButtons() {
        if (captureModeDisabled) {
            return
        }
        // For example, WAITING_FOR_RESULT with isARReady true gives false, and NO_CURRENT_CAPTURE
        // with isARReady true gives true.
        val enableAR =
            captureState === ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE &&
                isARReady
        // Every capture listener is told the value, even if it has not changed since the last
        // call.
        for (captureListener in controller!!.listeners.captureListeners) {
            captureListener.onARStateChanged(enableAR)
        }
    }

    private fun onResult(capture: UserCapture, callback: (() -> Unit)?) {
        if (captureModeDisabled) {
            return
        }
        when (captureState) {
            ConfiguratorCaptures.UserCaptureState.WAITING_FOR_RESULT ->
                ServiceLocator.projects().createProject(
                    controller!!.state.projectState,
                    capture
                ) { project ->
                    if (callback != null) {
                        // Inside createProject's callback, the caller's callback runs before the
                        // project listeners are told about the new project.
                        callback()
                    }
                    for (listener in controller!!.listeners.projectListeners) {
                        listener.onCaptureProjectCreated(project)
                    }
                }
            else -> {
                // this shouldn't happen !
                ServiceLocator
                    .controllerApp()
                    .showError(
                        ErrorBuilder.Builder.error(
                            IllegalStateException(
                                "onResult called when capture state = $captureState"
                            )
                        ).build()
                    )
                // When the state is unexpected, the error is shown and the callback still runs, so
                // the refresh passed by OnCaptureReceived is not lost.
                callback?.invoke()
            }
        }
        // The reset happens as soon as createProject returns, not inside its callback.
        captureState = ConfiguratorCaptures.UserCaptureState.NO_CURRENT_CAPTURE
        updateButtons()
    }

    internal class OnCaptureReceived(
        private val impl: ConfiguratorCapturesImpl
    ) : (UserCapture) -> Unit {
        override fun invoke(userCapture: UserCapture) {
            impl.onResult(userCapture) {
                // The screen state is refreshed whether onResult took the project path or the
                // error path, but not when captureModeDisabled made it return early.
                impl.controller!!.screenState.refresh()
            }
        }
    }

    internal class OnCaptureError(
        private val impl: ConfiguratorCapturesImpl
    ) : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            // The throwable is not reported; the user sees the localized capture-creation message
            // instead.
            ServiceLocator
                .controllerApp()
                .showError(
                    ErrorBuilder
                        .Builder
                        .userError(
                            CaptureCreationException(
                                Model
                                    .instance()
                                    .text(Strings.ERROR_CAPTURE_CREATION)
                            )
                        ).build()
                )
            impl.controller!!.screenState.refresh()
        }
    }

    internal class OnCreationFailed(
        private val impl: ConfiguratorCapturesImpl
    ) : EngineCommands.ErrorCallback {
        override fun onError(exception: Exception) {
            // Shows the same user error as OnCaptureError for an engine-side failure, and the
            // exception itself is not included.
            ServiceLocator
                .controllerApp()
                .showError(
                    ErrorBuilder
                        .Builder
                        .userError(
                            CaptureCreationException(
                                Model
                                    .instance()
                                    .text(Strings.ERROR_CAPTURE_CREATION)
                            )
                        ).build()
                )
            impl.controller!!.screenState.refresh()
        }
    }
}
