/*
 * Runs a subclass-supplied native effect on a capture's photo, previews the result, and then
 * either keeps it or discards it. The state is a copy of the capture, the file the last run
 * produced, and a flag that falls back to the original photo. setCapture starts a session. apply
 * processes the displayed file in the background. notifyResultChange shows currentFile() whenever
 * the controller's 3D mode is the subclass's linked mode. save commits the produced file into the
 * capture and the controller state, while cancel or resetManager drop the session and delete that
 * file. saveState and retrieveState carry these three values across recreation under
 * subclass-chosen keys.
 */
package com.talrerel.osmose.core.controller.configurator.captures

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI
import com.talrerel.osmose.core.controller.exceptions.ProcessingException
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable

abstract class ConfiguratorCaptureEffectBase : ConfiguratorCaptureEditorBase() {
    /**
     * When true, preview and save ignore any produced or edited file and use the capture's
     * original photo.
     */
    private var resetCapture = false
    /**
     * Output of the last successful process run; deleted on reset unless save has taken it over.
     */
    private var temporaryFile: Optional<File> = Optional.absent()
    protected var capture: Optional<out BaseCapture> = Optional.absent()

    /**
     * The file is stored as its absolute path string, the flag is always written, and the capture
     * only when present.
     */
    override fun saveState(outState: MutableMap<Enum<*>, Serializable>) {
        if (temporaryFile.isPresent) {
            outState[tempFileKey()] = temporaryFile.get().absolutePath
        }
        outState[resetCaptureKey()] = resetCapture
        if (capture.isPresent) {
            outState[captureKey()] = capture.get()
        }
    }

    /**
     * Keys that are missing give absent Optionals; the flag is read as written by saveState.
     */
    override fun retrieveState(savedState: Optional<Map<Enum<*>, Serializable>>) {
        if (savedState.isPresent) {
            val tmp = savedState.get()[tempFileKey()]?.let { File(it as String) }
            temporaryFile = Optional.fromNullable(savedState.get()[tempFileKey()]?.let { File(it as String) })
            resetCapture = savedState.get()[resetCaptureKey()] as Boolean
            capture = Optional.fromNullable(savedState.get()[captureKey()] as BaseCapture?)
        }
    }

    internal abstract fun tempFileKey(): ConfiguratorController.SavedStateKeys
    internal abstract fun resetCaptureKey(): ConfiguratorController.SavedStateKeys
    internal abstract fun captureKey(): ConfiguratorController.SavedStateKeys

    override fun reset() {
        resetManager()
    }

    /**
     * Refreshes the preview once 3D loading ends, but only for this effect's mode.
     */
    override fun onFinishLoading3DMode() {
        if (controller!!.state.mode3d === linked3DMode()) {
            notifyResultChange()
        }
    }

    /**
     * Clears any earlier session, deleting its file, before holding the new capture.
     */
    protected fun setCapture(capture: BaseCapture) {
        resetManager()
        this.capture = Optional.of(capture.copy())
        if (controller!!.state.mode3d === linked3DMode()) {
            notifyResultChange()
        }
    }

    /**
     * The input is whatever currentFile() resolves, so a second apply processes the previous run's
     * output rather than the original photo.
     */
    protected fun apply() {
        val currentFile: Optional<File> = currentFile()
        if (controller != null && currentFile.isPresent) {
            val absolutePath = currentFile.get().absolutePath
            // The output path is derived from the original photo when the capture knows it,
            // otherwise from the current file.
            val originalPath = if (capture.isPresent) {
                capture.get().originalPhoto
                    .or(currentFile.get().absolutePath)
            } else {
                currentFile.get().absolutePath
            }
            val temporaryPath: Optional<String> = Optional.of(UserCapture.temporaryCapturePath(originalPath))
            // A call made while processing is running or the engine is not ready is dropped, not
            // queued.
            if (!controller!!.processing.isRunning() && EngineCommands.isReady()) {
                controller!!.processing.setRunning(true)
                controller!!.subscriptions().set(
                    EffectSubscriptions.NATIVE_PROCESSING
                ) {
                    // Work runs on the IO scheduler and the result is delivered on the app's main
                    // scheduler, where the preview is refreshed and processing stopped.
                    Completable.fromAction {
                        // A false result becomes an exception, so the error branch shows the
                        // generic error and the temporary file reference stays as before.
                        if (!process(absolutePath, temporaryPath.get(), capture.get())) {
                            throw ProcessingException("Native implementation returned false")
                        }
                        //We created a temporary file : we should switch to it.
                        resetCapture = false
                        temporaryFile = Optional.of(File(temporaryPath.get()))
                    }
                        .subscribeOn(Schedulers.io())
                        .observeOn(ServiceLocator.controllerApp().mainScheduler)
                        .subscribe(
                            {
                                notifyResultChange()
                                controller!!.processing.stop()
                            }) { throwable ->
                            ServiceLocator.controllerApp().showError(
                                ErrorBuilder
                                    .build(ProcessingException(Model.instance().text(Strings.ERROR_GENERIC), throwable))
                                    .action
                            )
                            controller!!.processing.stop()
                        }
                }
            }
        }
    }

    protected abstract fun process(inputFile: String, outputFile: String, capture: BaseCapture): Boolean

    /**
     * Leaves the effect first, then drops the capture and deletes any produced file.
     */
    protected fun cancel() {
        exit()
        resetManager()
        notifyResultChange()
    }

    protected abstract fun linked3DMode(): Mode3d
    protected abstract fun exit()

    /**
     * Keeps the capture but switches the preview back to the original photo and deletes the
     * produced file.
     */
    protected fun resetEffect() {
        resetCapture = true
        if (temporaryFile.isPresent) {
            temporaryFile.get().delete()
            temporaryFile = Optional.absent()
        }
        if (controller != null) {
            notifyResultChange()
        }
    }

    /**
     * Writes only when a reset is pending or a produced file exists; otherwise it just exits.
     */
    protected fun save() {
        if (controller != null && capture.isPresent) {
            if (resetCapture || temporaryFile.isPresent && temporaryFile.get().exists()) {
                // When a reset is pending, no source file is passed, so the capture's photo is
                // updated from nothing but the destination.
                val current: Optional<String> = if (resetCapture) {
                    Optional.absent()
                } else {
                    if (temporaryFile.isPresent) {
                        Optional.of(temporaryFile.get().absolutePath)
                    } else {
                        Optional.absent()
                    }.also{
                        //We takeover the temporary file : we delete our reference to it, but do not delete it
                        temporaryFile = Optional.absent()
                    }
                }
                val absolutePath = if (capture.isPresent) {
                    if (capture.get().originalPhoto.isPresent) {
                        capture.get().originalPhoto.get()
                    } else {
                        currentFile().get().absolutePath
                    }
                } else {
                    currentFile().get().absolutePath
                }
                // The destination is derived from the original photo path when known, else from
                // the current file.
                val destination = UserCapture.correctedCapturePath(absolutePath)
                capture.get().setPhoto(Model.files().updateUniqueFile(capture.get().photo, current, destination))
                controller!!.state.setCapture(capture.get())
            }
            exit()
        }
        // Runs even without a controller or capture; the produced file was already released above,
        // so it is not deleted here.
        resetManager()
        notifyResultChange()
    }

    private fun notifyResultChange() {
        if (controller!!.state.mode3d === linked3DMode()) {
            controller!!.ui.showCaptureFile(
                currentFile()
            )
        }
    }

    /**
     * Priority is reset original, then the existing produced file, then the edited photo, then the
     * original; for example, after apply this returns the produced file, and after resetEffect the
     * original.
     */
    private fun currentFile(): Optional<File> {
        return if (resetCapture) {
            FileManager.fileIfExist(capture.get().originalPhoto)
        } else if (temporaryFile.isPresent && temporaryFile.get().exists()) {
            temporaryFile
        } else if (capture.isPresent) {
            if (capture.get().photo.isPresent) {
                FileManager.fileIfExist(capture.get().photo)
            } else if (capture.get().originalPhoto.isPresent) {
                FileManager.fileIfExist(capture.get().originalPhoto)
            } else {
                Optional.absent<File>()
            }
        } else {
            Optional.absent<File>()
        }
    }

    /**
     * Deletes the produced file from disk as well as dropping the reference.
     */
    private fun resetManager() {
        capture = Optional.absent<BaseCapture>()
        if (temporaryFile.isPresent) {
            temporaryFile.get().delete()
        }
        temporaryFile = Optional.absent<File>()
        resetCapture = false
    }

    /**
     * Key under which the background processing is registered with the controller's subscriptions.
     */
    private enum class EffectSubscriptions {
        NATIVE_PROCESSING
    }
}
