package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.exceptions.LineEditException
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.controller.utils.TypeConverter
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.visualization.gdxengine.command.CommandService
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * This class is responsible of the interaction between the 3D engine and the rest of the UI.
 */
class ConfiguratorController2 {
    /**
     * Starts the loader on the computation scheduler.
     */
    private inner class CompleteAndSubscribe : () -> Disposable {
        override fun invoke(): Disposable {
            // The subscription runs loader.start() on the computation scheduler, keeping the
            // calling thread free. Disposing the returned handle before it runs cancels the start.
            return Completable
                .fromAction { loader.start() }
                .subscribeOn(Schedulers.computation())
                .subscribe()
        }
    }

    /**
     * Observe changes in the engine's info status and updates the UI accordingly.
     */
    private inner class InfoStatusSubscription : () -> Disposable {
        override fun invoke(): Disposable {
            // Results are moved to the main thread before touching the UI; the false flag is
            // passed through unchanged with each status.
            return RxUtils.toRxObservable(
                CommandService.infoStatus(),
            ).observeOn(ServiceLocator.controllerApp().mainThread())
                .subscribe(
                    Consumer { ui.setPOICStatusFrom3D(it, false) },
                    Consumer { throwable ->
                        ServiceLocator.controllerApp()
                            .execute(ErrorBuilder.Builder.fromException(throwable).action)
                    },
                )
        }
    }

    /**
     * Observe changes in the engine's config status and updates the UI accordingly.
     */
    private inner class ConfigStatusSubscription : () -> Disposable {
        override fun invoke(): Disposable {
            // Results are moved to the main thread before touching the UI; each config status is
            // passed to setMultiselection with false.
            return RxUtils.toRxObservable(
                CommandService.configStatus(),
            ).observeOn(ServiceLocator.controllerApp().mainThread())
                .subscribe(
                    Consumer { ui.setMultiselection(it, false) },
                    Consumer { throwable ->
                        ServiceLocator.controllerApp()
                            .execute(ErrorBuilder.Builder.fromException(throwable).action)
                    },
                )
        }
    }

    /**
     * Observe the editor states and forward the possible path actions to the state.
     */
    private inner class EditorStatesSubscription : () -> Disposable {
        override fun invoke(): Disposable {
            // The callback has no observeOn, so possible actions reach the state on whichever
            // thread the engine emits them.
            return RxUtils.toRxObservable<Array<PolylineHandler.Action>>(
                CommandService.editorStatess(),
            ).subscribe(
                Consumer { possibleActions ->
                    state.setPossibleActions(possibleActions)
                },
                Consumer { throwable ->
                    ServiceLocator.controllerApp()
                        .execute(ErrorBuilder.Builder.fromThrowable(throwable).action)
                },
            )
        }
    }

    /**
     * Saves the lines received from the engine on the current base capture.
     */
    private inner class SaveLinesSubscription : () -> Disposable {
        override fun invoke(): Disposable {
            // The callback has no observeOn, so saving runs on the engine's emitting thread, not
            // the main thread.
            return RxUtils.toRxObservable(
                CommandService.lineResults(),
            ).subscribe(
                Consumer { lineResults ->
                    try {
                        // Errors thrown while saving are caught here, so they are reported as a
                        // mask-creation error and the subscription keeps receiving later results.
                        val baseCaptureAbsent = state.configurator
                            .dataLayer.environment().currentBaseCapture()

                        // Not every environment type has a base capture; when it is absent,
                        // nothing is saved and the environment type name is reported as an error
                        // instead.
                        if (baseCaptureAbsent.isPresent) {
                            val baseCapture = baseCaptureAbsent.get()
                            DataLayer.environmentData().saveLines(
                                baseCapture, TypeConverter.toLineResults(lineResults),
                            )
                            // Projects are refreshed only after the lines are stored, so the UI
                            // reloads data that already holds them.
                            ServiceLocator.controllerApp().refresh(
                                ControllerApp.Refreshable.PROJECTS,
                            )
                            // The 3D mode follows the base capture's associated mode only while
                            // syncMode3d is set; otherwise the current mode is left unchanged.
                            if (syncMode3d) {
                                setMode3d(
                                    baseCaptureAbsent.get().associated3dMode(),
                                )
                            }
                        } else {
                            ServiceLocator.controllerApp().execute(
                                ErrorBuilder.Builder.fromThrowable(
                                    IllegalStateException(
                                        "Cannot save the lines " +
                                            "for this environment type" +
                                            " : " +
                                            state.configurator.dataLayer.environment()
                                                .type().name,
                                    ),
                                ).action,
                            )
                        }
                    } catch (ex: Exception) {
                        ServiceLocator.controllerApp().execute(
                            ErrorBuilder.Builder.fromException(
                                LineEditException(Model.instance().text(Strings.ERROR_MASK_CREATION), ex),
                            ).action,
                        )
                    } finally {
                        // Dialogs are closed whether the save succeeds, fails or finds no base
                        // capture, so a pending dialog never stays open.
                        dialogManager.closeDialogs()
                    }
                },
                Consumer { ex ->
                    ServiceLocator.controllerApp().execute(
                        ErrorBuilder.Builder.fromException(
                            LineEditException(
                                Model.instance().text(Strings.ERROR_MASK_CREATION),
                                ex,
                            ),
                        ).action,
                    )
                    // A stream error ends this subscription, so dialogs are closed here too; the
                    // finally block above only runs for results that actually arrive.
                    dialogManager.closeDialogs()
                },
            )
        }
    }
    /**
     * Any engine command failure is forwarded as an error action to the controller app rather than
     * thrown to the caller.
     */
    internal object FailureLogger : CommandService.ErrorCallback {
        override fun onFailed(throwable: Exception) {
            ServiceLocator.controllerApp()
                .execute(
                    ErrorBuilder.Builder.fromThrowable(throwable).action,
                )
        }
    }
}
