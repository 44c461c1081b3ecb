package com.talrerel.osmose.core.controller.configurator.captures

import com.google.common.base.Optional
import com.talrerel.osmose.ar.sensor.SensorInterface
import com.talrerel.osmose.ar.sensor.SensorListener
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.configurator.session.ConfiguratorController
import com.talrerel.osmose.core.configurator.loading.DialogManager
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.tools.interfaces.Action1
import com.talrerel.osmose.core.geometry.Item
import com.talrerel.osmose.core.tools.tools_3d.TWhitePageData
import com.talrerel.osmose.core.tools.tools_3d.Vector3
import com.talrerel.vision.detection.core.whitepage.errors.DetectionException
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * The controller may be null here, but every save and callback path dereferences it with !!, so it
 * must be set before saving.
 */
internal class ConfiguratorWhitePageImpl(
    var controller: ConfiguratorController? = null,
) : ConfiguratorWhitePage {

    private class SaveSubscription(val owner: ConfiguratorWhitePageImpl) : () -> Disposable {

        override fun invoke(): Disposable {
            // The save runs on the computation scheduler, so the dialog and controller calls
            // inside it happen off the caller's thread.
            return Completable
                .fromRunnable(SaveRunnable(this))
                .subscribeOn(Schedulers.computation())
                .subscribe()
        }

        class SaveRunnable(val subscription: SaveSubscription) : Runnable {

            override fun run() {
                val lastEditedPoints = subscription.owner.getLastEditedPoints()
                // This check sits outside the try, so when nothing was edited no saving dialog is
                // shown and the finally block never closes one.
                if (!lastEditedPoints.isPresent) return
                try {
                    try {
                        subscription.owner.controller!!.dialogManager.displaySavingDialog()
                        subscription.owner.stopEditing()
                        // The cast throws if the pending capture is not a WhitePageCapture. That
                        // exception is not caught by the DetectionException handler, but the
                        // finally block still closes the dialog.
                        val captureToSave = subscription.owner.getPendingCapture().c() as WhitePageCapture
                        // Pending points and capture are cleared before the write starts, so a
                        // second save run that overlaps this one finds nothing present and returns
                        // early.
                        subscription.owner.setLastEditedPoints(Optional.absent())
                        subscription.owner.setPendingCapture(Optional.absent<BaseCapture>())
                        // A negative id means the capture has not been stored yet
                        if (captureToSave.id() < 0L) {
                            // The write completes through ProjectCallback, which opens the
                            // resulting project once it is available.
                            ServiceLocator.captureWriter()
                                .writeWhitePageCapture(
                                    subscription.owner.controller!!.state.projectState,
                                    captureToSave,
                                    ProjectCallback(this)
                                )
                        } else {
                            // A capture that is already stored is only put back into the
                            // controller state. The writer is not called and no project is
                            // reopened.
                            subscription.owner.controller!!.state.capture =
                                captureToSave
                        }
                    } catch (e: DetectionException) {
                        ServiceLocator.controllerApp().displayError(
                            ErrorBuilder.Builder
                                .of(e)
                                .withMessage(Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION))
                                .build()
                                .error
                        )
                    }
                } finally {
                    // This runs after success, after a detection error and after any other
                    // exception, so the saving dialog opened above is always dismissed.
                    subscription.owner.controller!!.dialogManager.closeDialog(DialogManager.DialogType.SAVING)
                }
            }
        }
    }

    private class ProjectCallback(private val runnable: SaveSubscription.SaveRunnable) : Action1<Project> {

        override fun call(project: Project) {
            ConfiguratorOpener.displayProject(
                runnable.subscription.owner.controller!!.subscriptionManager,
                ErrorHandler,
                project,
            )
        }

        /**
         * Errors raised while displaying the project are reported with only the throwable, without
         * a custom message.
         */
        private object ErrorHandler : Consumer<Throwable> {

            override fun accept(t: Throwable) {
                ServiceLocator.controllerApp().displayError(
                    ErrorBuilder.Builder.of(t)
                        .error
                )
            }
        }
    }

    class ItemCreator(
        private val owner: ConfiguratorWhitePageImpl,
        private val reference: String,
        private val position: Vector3,
        private val rotation: Vector3,
        private val scale: Vector3,
    ) : TWhitePageData.FurnitureFactory {

        /**
         * The file name s is resolved inside the USER_CAPTURE directory, and the result is passed
         * as the 3D file path.
         */
        override fun create(s: String): Item {
            val item: TWhitePageData = TWhitePageData()
            item.reference = reference
            // The draft is read again for each field, and it must be non-null for the whole call.
            item.min = owner.getDraft()!!.gravity()
            item.max = owner.getDraft()!!.gyroscope()
            item.position = position
            item.rotationAsVector = rotation
            item.scale = scale
            item.weight = owner.getWeight()
            item.type = owner.getDraft()!!.maxCameraResolution()
            item.frontAnchor = owner.getDraft()!!.focalLength()
            item.backAnchor = owner.getDraft()!!.sensorSize()
            item.materialUniqueAnd3DFile =
                Model.files().updateUniqueFile(
                    Optional.absent(),
                    owner.getDraft()!!.mainPhoto(),
                    File(
                        FileManager.directoryFor(DirectoryType.USER_CAPTURE),
                        s
                    ).absolutePath
                ).d()
            return item
        }
    }

    internal object SensorProviderFactory :
        SensorInterface.ProviderFactory<SensorListener, SensorInterface> {
        /**
         * Only gravity and gyroscope sensors are requested for the listener.
         */
        override fun create(intput: SensorListener): SensorInterface {
            return ServiceLocator.controllerApp().createMotionSensors(
                intput,
                SensorListener.SensorType.GRAVITY,
                SensorListener.SensorType.GYROSCOPE
            )
        }
    }
}
