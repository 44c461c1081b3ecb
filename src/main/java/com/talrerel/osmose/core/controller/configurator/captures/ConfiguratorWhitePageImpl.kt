/*
 * Edits a white page capture in the configurator: an input starts editing a photo, the photo and
 * its camera are loaded into the shared BlanksheetAR detector, each tap asks the detector for the
 * page's corners, and validation saves the result in the background. The three private fields
 * carry the edit between these steps, so editing must start before taps count, and a save does
 * nothing until a tap has found corners. On save, stopEditing estimates the camera pose from the
 * corners, ItemCreator packs the camera values and the photo file into a TWhitePageData, and a new
 * WhitePageCapture is filled from it. That capture then either creates a project or is set into
 * the controller state.
 */
package com.talrerel.osmose.core.controller.configurator.captures

import com.google.common.base.Optional
import com.talrerel.osmose.sensors.MotionSensors
import com.talrerel.osmose.sensors.SensorProvider as SensorInterface
import com.talrerel.osmose.sensors.SensorDataListener as SensorListener
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl as ConfiguratorController
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs as DialogManager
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
import com.talrerel.osmose.core.geometry.CameraSetup
import com.talrerel.osmose.core.geometry.FieldOfView
import com.talrerel.osmose.core.geometry.Furniture2 as TWhitePageData
import com.talrerel.osmose.core.geometry.Vector32 as Vector3
import com.talrerel.vision.detection.core.whitepage.errors.DetectionException
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.ar.math.PixelPoint
import com.talrerel.blanksheet.BlanksheetAR
import com.talrerel.image.InterleavedImage
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.tools.BaseUtils
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import com.talrerel.osmose.visualization.gdxengine.polygon.draw.IntPoint
import java.util.Date
import kotlin.math.atan

internal class ConfiguratorWhitePageImpl(
    var controller: ConfiguratorController? = null,
) : ConfiguratorWhitePage {

    /** The page's corners the detector found for the user's last tap, in the photo's pixels (y down). */
    private var lastEditedPoints: Optional<Array<PixelPoint>> = Optional.absent()

    /** The white page being edited: the photo's draft or the project's page, then the page to save. */
    private var pendingCapture: Optional<BaseCapture> = Optional.absent()

    /** The edited photo's height: the editor counts its rows from the bottom, the detector from the top. */
    private var photoHeight = 0

    /**
     * Read by SaveRunnable, which runs on a computation thread rather than the caller's.
     */
    fun getLastEditedPoints(): Optional<Array<PixelPoint>> = lastEditedPoints

    fun setLastEditedPoints(points: Optional<Array<PixelPoint>>) {
        lastEditedPoints = points
    }

    fun getPendingCapture(): Optional<BaseCapture> = pendingCapture

    fun setPendingCapture(capture: Optional<BaseCapture>) {
        pendingCapture = capture
    }

    /** The white page photo being edited, with the camera that took it. */
    fun getDraft(): WhitePageCapture? = pendingCapture.orNull() as WhitePageCapture?

    /** The vertical field of view of the draft's camera, in degrees, from its focal length and sensor height. */
    fun getWeight(): Float {
        val draft = getDraft()!!
        return Math.toDegrees(2.0 * atan(draft.sensorSize().second / (2.0 * draft.focalLength().second))).toFloat()
    }

    /**
     * Returns true for the four white page inputs it handles and false for any other, which it
     * leaves untouched.
     */
    override fun onInput(input: ConfiguratorInputsListener.Inputs): Boolean {
        when (input) {
            // The page of the project (or the photo's draft) is edited; without one, a photo is taken first.
            ConfiguratorInputsListener.Inputs.WHITEPAGE_BEGIN -> {
                val page = controller!!.model.project.environmentHolder.environment().currentBaseCapture()
                if (page.isPresent && page.get() is WhitePageCapture) {
                    // Editing starts on the result of copy(), not on the capture object the
                    // environment holds.
                    startEditing(page.get().copy() as WhitePageCapture)
                } else {
                    ConfiguratorOpener.displayWhitePagePhotoTaking()
                }
            }
            ConfiguratorInputsListener.Inputs.WHITEPAGE_OPEN_CAMERA -> {
                // Pending edits and corners are dropped and the view returns to VIEWER before the
                // camera opens.
                goBack()
                ConfiguratorOpener.displayWhitePagePhotoTaking()
            }
            ConfiguratorInputsListener.Inputs.WHITEPAGE_CANCEL -> goBack()
            ConfiguratorInputsListener.Inputs.WHITEPAGE_VALIDATE ->
                controller!!.subscriptions()[WhitePageSubscriptions.SAVE] = SaveSubscription(this)
            else -> return false
        }
        return true
    }

    /** Leaves the editor without keeping its edits, or the camera without a photo; false when neither was open. */
    override fun goBack(): Boolean {
        // False only when nothing is pending and the 3D mode is not WHITEPAGE_CAMERA.
        if (!pendingCapture.isPresent && controller!!.state.mode3d != Mode3d.WHITEPAGE_CAMERA) return false
        pendingCapture = Optional.absent()
        // With the corners cleared, a later SaveRunnable returns without saving.
        lastEditedPoints = Optional.absent()
        UserContext.changeUserContext(UserContext.UserContextState.IDLE, false)
        controller!!.set3DMode(Mode3d.VIEWER)
        return true
    }

    /**
     * The photo goes to the page detector, with its camera and the gravity measured when it was
     * taken, and to the white page editor with the page found earlier.
     */
    private fun startEditing(page: WhitePageCapture) {
        pendingCapture = Optional.of(page)
        lastEditedPoints = Optional.absent()
        controller!!.set3DMode(Mode3d.WHITEPAGE_EDITOR)
        // photoToDisplay().get() throws when the draft has no photo.
        val photo = Pixmap(FileHandle(page.photoToDisplay().get()))
        // Kept for onClick and pageText, which flip rows between the editor's and the detector's
        // direction.
        photoHeight = photo.height
        val image = InterleavedImage.create(photo.width, photo.height)
        // The flag is true only for RGBA8888 pixmaps.
        image.splitInterleaved(photo.pixels, photo.format == Pixmap.Format.RGBA8888)
        // The detector is a shared instance: the image, camera and gravity set here are what
        // onClick's detectCorners and stopEditing's estimatePose work on.
        val detector = BlanksheetAR.getInstance()
        detector.setImage(image)
        detector.setFocalLength(page.focalLength().first, page.focalLength().second)
        detector.setSensorSize(page.sensorSize().first, page.sensorSize().second)
        detector.setMaxResolution(page.maxCameraResolution().first, page.maxCameraResolution().second)
        // Null gravity is passed when the draft has none.
        detector.setGravity(page.gravity().orNull()?.let { PixelPoint(it.x, it.y, it.z) })
        // Textures are sent only while the engine is ready; otherwise the photo and any earlier
        // page are not shown.
        if (EngineCommands.isReady()) {
            EngineCommands.addTexture(photo)
            if (page.detectedPage().isNotEmpty()) EngineCommands.addTexture(page.detectedPage())
        }
        UserContext.changeUserContext(UserContext.UserContextState.WHITE_PAGE_EDITION_STEP1, false)
    }

    /** The page around the tapped point is detected and its corners shown in the editor. */
    override fun onClick(point: IntPoint) {
        // Taps are ignored until startEditing has set a pending capture.
        if (!pendingCapture.isPresent) return
        try {
            // Example: with photoHeight 1000, a tap at editor row 300 is passed to the detector as
            // row 700.
            val corners = BlanksheetAR.getInstance().detectCorners(point.x, photoHeight - point.y)
            lastEditedPoints = Optional.of(Array(corners.size) { PixelPoint(corners[it]) })
            if (EngineCommands.isReady()) EngineCommands.addTexture(pageText(lastEditedPoints.get()))
            UserContext.onWhitePageEditorResult()
        } catch (e: DetectionException) {
            ServiceLocator.controllerApp().showError(
                ErrorBuilder.Builder.userError(e)
                    .withMessage(Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION))
                    .build()
            )
        }
    }

    /**
     * The camera is placed from the page's corners: the edited photo becomes the page to save,
     * its file moved among the captures' photos.
     */
    fun stopEditing() {
        // get() throws when no tap has found corners; SaveRunnable checks this before calling.
        val corners = lastEditedPoints.get()
        val pose = BlanksheetAR.getInstance().estimatePose(corners)
        // ItemCreator is used only as a carrier: the pose direction travels in rotation and the up
        // vector in scale, read back below.
        val item = ItemCreator(this, pageText(corners), pose.position.toVector(), pose.direction.toVector(), pose.up.toVector())
            .create(BaseUtils.imageFileName())
        // The draft's id is kept, so a draft with a negative id still takes SaveRunnable's
        // createProject path.
        val capture = WhitePageCapture(getDraft()!!.id(), Optional.of(Date()))
        capture.setDetectedPage(item.reference)
        // Photo and original photo get the same name, absent when the file update gave none.
        capture.setPhoto(Optional.fromNullable(item.name))
        capture.setOriginalPhoto(Optional.fromNullable(item.name))
        capture.setCameraPosition(item.position)
        capture.setCameraDirection(item.rotation)
        capture.setCameraUp(item.scale)
        // The original camera vectors are separate Vector3 instances built from the same values as
        // the current ones.
        capture.setOriginalCameraPosition(Vector3(item.position))
        capture.setOriginalCameraDirection(Vector3(item.rotation))
        capture.setOriginalCameraUp(Vector3(item.scale))
        capture.setFov(item.weight)
        // Resolution, focal length and sensor size come back from the type, frontAnchor and
        // backAnchor fields ItemCreator filled.
        capture.setCameraInfo(item.type, item.frontAnchor, item.backAnchor)
        capture.setGravity(item.minBounds)
        capture.setGyroscope(item.maxBounds)
        // The draft is replaced by the finished capture; from here getDraft returns this new
        // capture.
        pendingCapture = Optional.of(capture)
        UserContext.changeUserContext(UserContext.UserContextState.IDLE, false)
    }

    /** The corners in the editor's text form (x:y; each, rows from the bottom). */
    private fun pageText(corners: Array<PixelPoint>): String =
        corners.joinToString("") { "${it.x}:${photoHeight - it.y};" }

    private fun PixelPoint.toVector() = Vector3(x, y, z)

    /**
     * Key under which onInput stores the save in the controller's subscriptions.
     */
    private enum class WhitePageSubscriptions {
        SAVE
    }

    private class SaveSubscription(val owner: ConfiguratorWhitePageImpl) : () -> Disposable {

        /**
         * Success does nothing more; an exception that SaveRunnable does not catch ends up in the
         * error consumer and is shown to the user.
         */
        override fun invoke(): Disposable {
            return Completable
                .fromRunnable(SaveRunnable(this))
                .subscribeOn(Schedulers.computation())
                .subscribe({}, { t ->
                    ServiceLocator.controllerApp().showError(
                        ErrorBuilder.Builder.of(t)
                            .error
                    )
                })
        }

        class SaveRunnable(val subscription: SaveSubscription) : Runnable {

            override fun run() {
                val lastEditedPoints = subscription.owner.getLastEditedPoints()
                // Returns before the saving dialog opens, so nothing needs closing.
                if (!lastEditedPoints.isPresent) return
                try {
                    try {
                        subscription.owner.controller!!.dialogManager.displaySavingDialog()
                        // If this throws a DetectionException, the lines clearing the state below
                        // are skipped, so the draft and corners stay pending.
                        subscription.owner.stopEditing()
                        // The cast holds because stopEditing has just stored a WhitePageCapture.
                        val captureToSave = subscription.owner.getPendingCapture().get() as WhitePageCapture
                        // State is cleared before storing, so the editor holds nothing pending
                        // while the project is created or the capture set.
                        subscription.owner.setLastEditedPoints(Optional.absent())
                        subscription.owner.setPendingCapture(Optional.absent<BaseCapture>())
                        // A negative id means the capture has not been stored yet
                        if (captureToSave.id() < 0L) {
                            // The project is opened through ProjectCallback once it has been
                            // created.
                            ServiceLocator.projects()
                                .createProject(
                                    subscription.owner.controller!!.state.projectState,
                                    captureToSave,
                                    ProjectCallback(this)
                                )
                        } else {
                            // A capture that is already stored is put back into the controller
                            // state, which stores it; no project is reopened, the editor leaves
                            // for the photo.
                            subscription.owner.controller!!.state.setCapture(
                                captureToSave)
                            // The mode change is posted to the main scheduler because this code
                            // runs on a computation thread.
                            ServiceLocator.controllerApp().mainScheduler.scheduleDirect {
                                subscription.owner.controller!!.setMode3d(captureToSave.associated3dMode())
                            }
                        }
                    } catch (e: DetectionException) {
                        ServiceLocator.controllerApp().showError(
                            ErrorBuilder.Builder
                                .of(e)
                                .withMessage(Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION))
                                .build()
                        )
                    }
                } finally {
                    // Runs on every path after the dialog was opened, including errors that are
                    // passed on to the subscriber.
                    subscription.owner.controller!!.dialogManager.closeDialog(DialogManager.DialogType.SAVING)
                }
            }
        }
    }

    /**
     * Opens the newly created project with the controller's subscriptions.
     */
    private class ProjectCallback(private val runnable: SaveSubscription.SaveRunnable) : Action1<Project> {

        override fun call(project: Project) {
            ConfiguratorOpener.displayProject(
                runnable.subscription.owner.controller!!.subscriptions(),
                ErrorHandler,
                project,
            )
        }

        /**
         * Shows any error passed to it while the project is being opened.
         */
        private object ErrorHandler : Consumer<Throwable> {

            override fun accept(t: Throwable) {
                ServiceLocator.controllerApp().showError(
                    ErrorBuilder.Builder.of(t)
                        .error
                )
            }
        }
    }

    /**
     * Fills a TWhitePageData with the draft's camera values, reusing its fields: minBounds and
     * maxBounds hold gravity and gyroscope, weight the field of view, type the resolution,
     * frontAnchor the focal length and backAnchor the sensor size.
     */
    class ItemCreator(
        private val owner: ConfiguratorWhitePageImpl,
        private val reference: String,
        private val position: Vector3,
        private val rotation: Vector3,
        private val scale: Vector3,
    ) : TWhitePageData.FurnitureFactory<TWhitePageData> {

        /**
         * s is the file name given to the photo in the user capture directory.
         */
        override fun create(s: String): TWhitePageData {
            val item: TWhitePageData = TWhitePageData()
            item.reference = reference
            item.minBounds = owner.getDraft()!!.gravity()
            item.maxBounds = owner.getDraft()!!.gyroscope()
            item.position = position
            item.rotation = rotation
            item.scale = scale
            // getWeight reads the draft, so create must run before stopEditing replaces the
            // pending capture.
            item.weight = owner.getWeight()
            item.type = owner.getDraft()!!.maxCameraResolution().let { CameraSetup(it.first, it.second) }
            item.frontAnchor = owner.getDraft()!!.focalLength().let { FieldOfView(it.first, it.second) }
            item.backAnchor = owner.getDraft()!!.sensorSize().let { FieldOfView(it.first, it.second) }
            // Null when updateUniqueFile returns absent; stopEditing then stores an absent photo.
            item.name =
                Model.files().updateUniqueFile(
                    Optional.absent(),
                    owner.getDraft()!!.photoToDisplay(),
                    File(
                        FileManager.directoryFor(DirectoryType.USER_CAPTURE),
                        s
                    ).absolutePath
                ).orNull()
            return item
        }
    }

    /**
     * Builds a motion sensor provider that reports gravity and gyroscope readings to the given
     * listener.
     */
    internal object SensorProviderFactory :
        MotionSensors.ProviderFactory<SensorListener, SensorInterface> {
        override fun create(intput: SensorListener): SensorInterface {
            return ServiceLocator.controllerApp().createMotionSensors(
                intput,
                SensorListener.SensorType.GRAVITY,
                SensorListener.SensorType.GYROSCOPE
            )
        }
    }
}
