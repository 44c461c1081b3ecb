/*
 * Takes one screenshot of the configurator's scene per call. saveBaseCapture cancels any earlier
 * unfinished screenshot, subscribes to the engine's pixmap output and passes it to CaptureHelper,
 * and only then sends the capture command to the engine. The stored file either finalizes the
 * project (PROJECT type) or is announced to the configurator's screenshot listeners. The project
 * is read through the supplied function at each call, so the current one is used.
 */
package com.talrerel.osmose.core.controller.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.visualization.gdxengine.camera.CameraAnimator
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import io.reactivex.disposables.Disposable

/**
 * Takes the configurator's screenshots: the engine renders the scene under the project's texts,
 * [CaptureHelper] stores the image.
 */
class ConfiguratorScreenshotImpl(private val project: () -> Project) : ConfiguratorScreenshot {

    /** What a screenshot is taken for. */
    class ScreenshotRequest(var type: CaptureHelper.ScreenshotType = CaptureHelper.ScreenshotType.SCREENSHOT)

    /**
     * The pending screenshot's subscription, kept so that the next call can dispose of it.
     */
    private var running: Disposable? = null

    override fun saveBaseCapture(
        type: CaptureHelper.ScreenshotType,
        source: ConfiguratorInputsListener.Inputs,
        cameraSettings: CameraAnimator.CameraSettings
    ) {
        // Engine command failures are shown to the user as ERROR-level errors.
        val onError = CommandService.ErrorCallback { e -> ServiceLocator.controllerApp().showError(ErrorBuilder.error(e).error) }
        // Disposing of the previous subscription means an unfinished earlier screenshot no longer
        // runs its callbacks.
        running?.dispose()
        // firstOrError keeps only the first pixmap, so each call handles a single image, tagged
        // with the requested type.
        val infos = RxUtils.toRxObservable(EngineCommands.getPixmapCache()).firstOrError().toObservable()
            .map { pixmap -> CaptureHelper.ScreenshotInfo(pixmap).also { it.screenshotRequest = ScreenshotRequest(type) } }
        running = CaptureHelper.handleScreenshot(infos, { file ->
            if (type == CaptureHelper.ScreenshotType.PROJECT) {
                // The stored file finalizes the project for the input that asked for it.
                ServiceLocator.projects().finalizeProject(Optional.of(file), source)
            } else {
                // The screens offer to see (and share) the screenshot saved.
                for (listener in (ServiceLocator.configurator() as ConfiguratorControllerImpl).listeners.screenshotListeners) listener.onScreenshotReady()
            }
        }, { throwable -> ServiceLocator.controllerApp().showError(ErrorBuilder.error(throwable).error) })
        // blockingFirst holds the calling thread until the capture texts for the current project
        // arrive.
        val texts = CaptureHelper.getCaptureText(project()).blockingFirst()
        // The type decides which engine capture command runs. The PROJECT type uses the project
        // screenshot command.
        if (type == CaptureHelper.ScreenshotType.PROJECT) {
            EngineCommands.captureProjectScreenshot(onError, texts, cameraSettings)
        } else {
            EngineCommands.captureScreenshot(onError, texts, cameraSettings)
        }
        // The shot is taken once the scene is drawn in the capture mode.
        EngineCommands.requestReset()
    }
}
