/*
 * Connects four reactive streams from CommandService to the configurator: editor states, up-editor
 * camera results, finished mask drawings and taps on the white page. Each supplier subscribes when
 * invoked and returns its Disposable, and subscriptions() starts all four at once and leaves
 * disposing them to the caller. Handlers reach the controller's state, captures and dialog manager
 * through getters, so every access asks the controller again instead of keeping a copy. Camera
 * results update the first user capture and can push its stored mask to the editor. Drawn masks
 * are saved on the current base capture, and the mask path always closes dialogs and refreshes the
 * screen state. All failures are shown through the app's error display.
 */
package com.talrerel.osmose.core.controller.ui.configurator

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.exceptions.LineEditException
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorCaptures
import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorWhitePage
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.controller.utils.TypeConverter
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import com.talrerel.osmose.visualization.gdxengine.gesture.fill.ImageSnapshot
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler
import com.talrerel.osmose.visualization.gdxengine.polygon.draw.IntPoint
import com.talrerel.osmose.visualization.gdxengine.interfaces.CameraState
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * The configurator's subscriptions to the capture editors' results, for the controller it is made
 * for: the path editor's possible actions, the verticality editor's camera, the drawn mask, the taps
 * on the white page.
 */
class ConfiguratorController(private val controller: ConfiguratorControllerImpl) {
    /**
     * Re-read from the controller on every access, so a replaced captures holder is picked up by
     * the next click.
     */
    val whitePageHolder: ConfiguratorCaptures
        get() = controller.captures()
    private val state: ConfiguratorControllerImpl.State
        get() = controller.state
    private val dialogManager
        get() = controller.dialogManager
    /**
     * Gates whether a newly saved mask image is also pushed to the editor; it starts false.
     */
    private var maskEnabled: Boolean = false

    /** Starts the subscriptions; the caller disposes them. */
    fun subscriptions(): List<Disposable> = listOf(
            PossibleActionsSupplier()(),
            UpResultsSupplier()(),
            SaveMaskSupplier()(),
            RxUtils.toRxObservable(CommandService.whitePageClicks()).subscribe(
                    ClickResultConsumer(),
                    PossibleActionsErrorConsumer.instance
            )
    )

    /**
     * ENSEMBLE and FADE are the modes for which mask images are never pushed to the editor: the
     * modes that show no capture, VIEWER (the room) and AR (the camera's feed).
     */
    fun isAllowedMode(mode3d: Mode3d): Boolean {
        // True only for VIEWER and AR. Both callers negate it, so a capture whose mode is AR
        // returns true here and gets no mask image, while any other mode can.
        return mode3d == Mode3d.VIEWER || mode3d == Mode3d.AR
    }

    /**
     * Casts each emitted item to IntPoint and the holder's page to
     * ConfiguratorWhitePage; another type throws ClassCastException.
     */
    private inner class ClickResultConsumer<T> : Consumer<T> {
        /**
         * Each click point is forwarded to the page held at the moment of the click, not one
         * captured when subscribing.
         */
        override fun accept(t: T) {
            whitePageHolder.whitePage()
                    .onClick(t as IntPoint)
        }
    }

    /**
     * Each invocation opens a new subscription, so calling it twice would deliver every editor
     * state twice.
     */
    private inner class PossibleActionsSupplier : () -> Disposable {
        override fun invoke(): Disposable {
            return RxUtils.toRxObservable(CommandService.editorStatess()).subscribe(
                    PossibleActionsConsumer(),
                    PossibleActionsErrorConsumer.instance
            )
        }

        inner class PossibleActionsConsumer<T> : Consumer<T> {
            override fun accept(t: T) {
                // The emitted item is passed on to the state as an array of polyline actions.
                state.setPossibleActions(t as Array<PolylineHandler.Action>)
            }
        }
    }

    /**
     * Error slot for the possible-actions and white-page-click streams. Once it runs, that stream
     * has ended and sends nothing more.
     */
    class PossibleActionsErrorConsumer<T> : Consumer<T> {
        override fun accept(t: T) {
            // This bare cast smart-casts t for the next line. Rx only passes Throwables to error
            // consumers.
            t as Throwable
            ServiceLocator.controllerApp().showError(ErrorBuilder.error(t).event)
        }

        companion object {
            /**
             * A single instance typed with Any fits the error slot of any stream.
             */
            val instance = PossibleActionsErrorConsumer<Any>()
        }
    }

    private inner class UpResultsSupplier : () -> Disposable {
        override fun invoke(): Disposable {
            return RxUtils.toRxObservable(CommandService.upEditorResult()).subscribe(
                    UpResultsConsumer(),
                    UpResultsErrorConsumer.instance
            )
        }

        inner class UpResultsConsumer<T> : Consumer<T> {
            override fun accept(t: T) {
                // Smart-casts the result so its position, direction and up vectors can be read
                // below.
                t as CameraState
                // Only the first user capture is updated. When the environment has none, the
                // result yields no change and no mask push.
                val baseCapture = state
                        .controller
                        .environmentProvider
                        .environment()
                        .userCaptures().first()
                // All three camera vectors are set before updateBaseCapture, so the save with
                // VERTICALITY mode carries the new camera. The projects view is then refreshed.
                if (baseCapture.isPresent) {
                    (baseCapture.get() as UserCapture).setCameraPosition(TypeConverter.toCoreVector(t.position))
                    (baseCapture.get() as UserCapture).setCameraDirection(TypeConverter.toCoreVector(t.direction))
                    (baseCapture.get() as UserCapture).setCameraUp(TypeConverter.toCoreVector(t.up))
                    DataLayer.environmentData().updateBaseCapture(
                            baseCapture.get() as BaseCapture,
                            EnvironmentData.CaptureSavingMode.VERTICALITY
                    )
                    ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PROJECTS)
                }

                // The mask's image path is loaded into a Pixmap and sent to the editor only when
                // the capture's mode is neither VIEWER nor AR and its mask reports valid. Failures
                // of that command go to CameraErrorConsumer.
                if (baseCapture.isPresent &&
                        !isAllowedMode((baseCapture.get() as UserCapture).associated3dMode()) &&
                        (baseCapture.get() as UserCapture).mask().isValid) {
                    CommandService.setMaskImage(
                            CameraErrorConsumer.instance,
                            Pixmap(
                                    FileHandle(
                                            (baseCapture.get() as UserCapture)
                                                    .mask()
                                                    .maskAsImage
                                                    .get()
                                    )
                            )
                    )
                }
            }
        }
    }

    /**
     * Failure listener for the mask image pushed after a camera result. It shows the exception
     * through the app's error display.
     */
    class CameraErrorConsumer : CommandService.FailureListener {
        override fun onFailed(e: Exception) {
            ServiceLocator.controllerApp().showError(
                    ErrorBuilder.error(e).event
            )
        }

        companion object {
            val instance = CameraErrorConsumer()
        }
    }

    /**
     * Error slot for the up-result stream. Once it runs, camera results stop arriving until the
     * caller subscribes again.
     */
    class UpResultsErrorConsumer<T> : Consumer<T> {
        override fun accept(t: T) {
            t as Throwable
            ServiceLocator.controllerApp().showError(ErrorBuilder.error(t).event)
        }

        companion object {
            val instance = UpResultsErrorConsumer<Any>()
        }
    }

    /**
     * Failure listener for the mask image pushed after a mask is saved. It behaves the same as
     * CameraErrorConsumer.
     */
    class FailureLogger : CommandService.FailureListener {
        override fun onFailed(e: Exception) {
            ServiceLocator.controllerApp().showError(
                    ErrorBuilder.error(e).event
            )
        }

        companion object {
            val instance = FailureLogger()
        }
    }

    /**
     * Unlike the other suppliers, this one builds a fresh error consumer per subscription, because
     * that consumer also needs access to the dialog manager and controller.
     */
    private inner class SaveMaskSupplier : () -> Disposable {
        override fun invoke(): Disposable {
            return RxUtils.toRxObservable(CommandService.editorResults()).subscribe(
                    SaveMaskConsumer(),
                    SaveMaskErrorConsumer()
            )
        }

        private inner class SaveMaskConsumer<T> : Consumer<T> {
            override fun accept(t: T) {
                // This cast happens before the try, so a wrong item type bypasses the catch and
                // the finally block below.
                t as ImageSnapshot
                try {
                    // The mask goes to the current base capture, which is not necessarily the
                    // first user capture that camera results update.
                    val baseCapture = state
                            .controller
                            .environmentProvider
                            .environment()
                            .currentBaseCapture()
                    if (baseCapture.isPresent) {
                        DataLayer.environmentData().saveMaskAsync(
                                baseCapture.get() as BaseCapture,
                                TypeConverter.toMaskData(t)
                        )
                        ServiceLocator.controllerApp().refresh(ControllerApp.Refreshable.PROJECTS)
                        // The image is pushed only while maskEnabled is true and the mode is
                        // neither VIEWER nor AR. For example, with maskEnabled true and an AR
                        // capture, nothing is sent.
                        if (maskEnabled && !isAllowedMode((baseCapture.get() as BaseCapture).associated3dMode())) {
                            // The drawn mask is only shown when its text form is not empty
                            CommandService.setMaskImage(
                                    FailureLogger.instance,
                                    if (t.name.isNullOrEmpty()) null else t.image
                            )
                        }
                        // Back to the photo, as the lines saved are.
                        if (controller.syncMode3d) controller.setMode3d((baseCapture.get() as BaseCapture).associated3dMode())
                    } else {
                        // The message names the environment's type, because a missing base capture
                        // depends on that type.
                        val msg = "Cannot save the mask for this environment type : ${state.controller.environmentProvider.environment().type().name}"
                        ServiceLocator.controllerApp().showError(
                                ErrorBuilder.error(IllegalStateException(msg)).event
                        )
                    }
                } catch (e: Exception) {
                    // Catching here keeps the editor-results stream alive. In RxJava a throwing
                    // onNext disposes the subscription and routes the error to onError. The error
                    // shown is a user error built from the localized mask-creation text.
                    ServiceLocator.controllerApp().showError(ErrorBuilder.userError(
                            LineEditException(
                                    Model
                                            .instance()
                                            .text(Strings.ERROR_MASK_CREATION),
                                    e
                            )
                    ).event)
                } finally {
                    // Runs on success, on a caught failure and on a missing capture, so the dialog
                    // is dismissed and the screen freed (saveEditorMask) for every result that reaches this consumer.
                    dialogManager.closeDialogs()
                    // Without this refresh, the screen state kept while the mask was being drawn
                    // would stay in place after the dialog closes.
                    controller.screenState.refresh()
                }
            }
        }

        /**
         * This is a stream failure, not a per-item one. It reports the same user error as the
         * catch block, and after it no further masks are received.
         */
        private inner class SaveMaskErrorConsumer<T> : Consumer<T> {
            override fun accept(t: T) {
                t as Throwable
                ServiceLocator.controllerApp().showError(ErrorBuilder.userError(
                        LineEditException(
                                Model
                                        .instance()
                                        .text(Strings.ERROR_MASK_CREATION),
                                t
                        )
                ).event)
                // Repeats the finally-block cleanup, so a failing stream also dismisses the dialog
                // and frees the screen.
                dialogManager.closeDialogs()
                controller.screenState.refresh()
            }
        }
    }
}
