/*
 * Saves the capture environments of projects through the database's environment provider, and
 * rebuilds those environments when projects load. A save gives each capture its generated id
 * before its mask rows are written; an update runs inside a storage transaction and skips captures
 * that have no id. A load branches on each project's environment type: room projects get a
 * configuration, server projects get a cached server capture, and user and white page projects
 * rebuild their captures row by row through creator objects. During that rebuild, rows whose photo
 * is missing are deleted. A project that fails with BrokenProjectException is reported by id
 * instead of stopping the load.
 */
package com.talrerel.osmose.core.datalayer.local.environment

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Sets
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.cached.ServerCaptureData
import com.talrerel.osmose.core.datalayer.exceptions.BrokenProjectException
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.tools.interfaces.BiFunction
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.geometry.CameraSetup
import com.talrerel.osmose.core.geometry.FieldOfView
import com.talrerel.osmose.core.geometry.DrawingResults
import com.talrerel.osmose.core.geometry.LineResults
import com.talrerel.osmose.core.geometry.Vector32 as Vector3
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException
import java.util.Date

/**
 * Saves and restores the capture environments of projects.
 */
class EnvironmentData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * Read from Database.storage() on each access rather than held in a field.
     */
    val environmentProvider: EnvironmentProvider
        get() = Database.storage().environment()

    /*
     * SAVE
     */
    fun saveCaptures(
        type: BaseCapture.CaptureType,
        captures: Set<BaseCapture>,
        projectId: Long
    ) {
        // The provider returns one generated id for each inserted capture. If the counts differ,
        // the rows cannot be paired with the set, so the save fails as a broken project.
        val ids = environmentProvider.createBaseCaptureEnvironment(type, captures, projectId)
        if (ids.size != captures.size) {
            throw BrokenProjectException("Error during capture saving !")
        }

        // Ids are paired with captures by position: the i-th returned id goes to the i-th capture
        // the set yields when iterated.
        var i = 0
        captures.forEach { it.setId(ids[i++]) }
        // Runs only after the ids are set, so the mask rows are created for captures that already
        // carry their database ids.
        environmentProvider.createMasks(type, captures)
    }

    /** Stores the lines drawn on the capture (LinesSaveTask). */
    fun saveLines(capture: BaseCapture, lines: LineResults) {
        LinesSaveTask(this, lines, capture).invoke()
    }

    /** Stores the mask drawn on the capture (MaskSaveTask) off the caller's thread; a failure is shown. */
    fun saveMaskAsync(capture: BaseCapture, mask: DrawingResults) {
        // The subscription is not kept, so callers can neither wait for this save nor cancel it.
        Completable.fromAction { MaskSaveTask(this, capture.mask(), mask, capture).invoke() }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { ServiceLocator.controllerApp().showError(ErrorBuilder.from(it).error) })
    }

    /** [updateBaseCapture] as a Completable, for the project controller. */
    fun saveCapture(capture: BaseCapture, savingModes: Array<CaptureSavingMode>): Completable =
        Completable.fromAction { updateBaseCapture(capture, *savingModes) }

    /**
     * Wraps the one capture in a set so it goes through the same insert-then-mask path. A count
     * mismatch still throws BrokenProjectException.
     */
    fun saveWhitePageCapture(capture: WhitePageCapture, projectId: Long) {
        saveCaptures(BaseCapture.CaptureType.WHITEPAGE, Sets.newHashSet<BaseCapture>(capture), projectId)
    }

    /**
     * Writes only the parts named by savingModes, inside one transaction. A capture whose id is
     * below zero, such as -1, is skipped without error instead of being inserted.
     */
    fun updateBaseCapture(capture: BaseCapture, vararg savingModes: CaptureSavingMode) {
        Database.storage().executeInTransaction {
            if (capture.id() > -1) {
                // Zero counts as a stored id here, so a capture with id 0 is updated.
                environmentProvider.updateBaseCapture(capture, *savingModes)
            }
        }
    }

    /*
     * RETRIEVE
     */
    /**
     * Fill the project's environment with the good data.
     *
     * @param projects the projects to restore.
     * @return the list of project ids that could not be restored.
     */
    fun fillEnvironment(projects: List<Project>): MutableList<Long> {
        // Collects the ids of projects whose restore failed. The projects themselves are still
        // filled with whatever each step could restore.
        val failedProjectIds = ArrayList<Long>()

        for (project in projects) {
            // The infix and does not short-circuit, so all four steps run for every project even
            // after one fails. Each step returns true when the environment type is not its own, so
            // only the matching step decides the result. Example: a ROOM_3D project with no room
            // row gets false from fillRoom and true from the other three, so its id is recorded.
            if (!(fillRoom(project)
                    and fillServerCaptures(project)
                    and fillUserCaptures(project)
                    and fillWhitePageCaptures(project))) {
                failedProjectIds.add(project.id())
            }
        }

        return failedProjectIds
    }

    /**
     * Reads only the first room row and treats its first column as a configuration id, with null
     * read as 0. It succeeds only if that configuration exists. No row, an unknown configuration
     * or an SQLDataException all return false.
     */
    private fun fillRoom(project: Project): Boolean {
        if (project.environment().type() != EnvironmentType.ROOM_3D) {
            return true
        }

        var success = false
        environmentProvider.resultsForRooms(project.id()).use {
            if (it.moveToNext()) {
                try {
                    val configuration = DataLayer.configurationData().configurationFor(it.asLongOrZero(0))
                    if (configuration.isPresent) {
                        project.addConfiguration(configuration.get())
                        success = true
                    }
                } catch (ignore: SQLDataException) {}
            }
        }
        return success
    }

    /**
     * Takes the server capture id from the first row and resolves it through the server capture
     * data layer. A missing row, a null id or an id the cache does not know all leave the Optional
     * absent, and the method returns false.
     */
    private fun fillServerCaptures(project: Project): Boolean {
        if (project.environment().type() != EnvironmentType.SERVER_CAPTURE) {
            return true
        }

        var serverCaptureOpt: Optional<Long> = Optional.absent<Long>()
        environmentProvider.resultsForServerCaptures(project.id()).use {
            if (it.moveToNext()) {
                serverCaptureOpt = it.asOptLong(0)
            }
        }
        var capture: Optional<ServerCapture>? = Optional.absent<ServerCapture>()
        if (serverCaptureOpt.isPresent) {
            // The cast requires the layer registered for SERVER_CAPTURES to be a
            // ServerCaptureData. fromNullable turns a null lookup into absent.
            capture = Optional.fromNullable((dataLayer.dataLayerOf(DataLayer.DataLayerType.SERVER_CAPTURES) as ServerCaptureData).fromId(serverCaptureOpt.get()))
        }
        if (capture!!.isPresent) {
            project.environment().serverCaptures().set(capture)
            return true
        } else {
            return false
        }
    }

    /**
     * Adds all restored user captures in one call. fillCaptures throws BrokenProjectException when
     * no capture survives or a date will not parse, and that becomes false here with nothing
     * added.
     */
    private fun fillUserCaptures(project: Project): Boolean {
        if (project.environment().type() != EnvironmentType.USER_CAPTURE) {
            return true
        }

        try {
            project.environment().userCaptures().add(
                fillCaptures(project, BaseCapture.CaptureType.USER, UserCaptureCreator)
            )
        } catch (e: BrokenProjectException) {
            return false
        }
        return true
    }

    private fun fillWhitePageCaptures(project: Project): Boolean {
        if (project.environment().type() != EnvironmentType.WHITEPAGE_CAPTURE) {
            return true
        }

        try {
            val captures = fillCaptures(
                project,
                BaseCapture.CaptureType.WHITEPAGE,
                WhitePageCaptureCreator
            )
            // An empty result cannot reach this line, because fillCaptures throws when no capture
            // survives. So this check rejects two or more white page captures.
            if (captures.size != 1) {
                return false
            } else {
                project.environment().whitePageCaptures().set(captures[0])
                return true
            }
        } catch (e: Exception) {
            // Clears any partial white page state before reporting a broken project as a failure
            // or rethrowing other errors, so a failed restore leaves nothing half set.
            project.environment().whitePageCaptures().clear()
            if (e is BrokenProjectException) {
                return false
            }
            throw e
        }
    }

    /**
     * Rebuilds one type of capture for a project from the provider's rows. Each capture is created
     * through captureCreator from column 0 (the id) and column 1 (the update date). Columns 3 to
     * 24 hold the photo paths, field of view, current and original camera vectors, and lines;
     * columns 25 to 37 are read only for white page rows. Rows without a photo are deleted
     * together with their masks instead of being returned.
     */
    private fun <T : BaseCapture> fillCaptures(
        project: Project,
        type: BaseCapture.CaptureType,
        captureCreator: BiFunction<Long, Optional<Date>, T>
    ): List<T> {
        val captures = Lists.newArrayList<T>()

        environmentProvider.resultsForBaseCaptures(type, project.id()).use {
            var captureId: Long
            var capture: T

            // Each row is one capture. add stays true unless the row turns out to be unusable.
            while (it.moveToNext()) {
                var add = true

                captureId = it.asLongOrZero(0)
                try {
                    // A date that cannot be parsed aborts loading all captures of this type for
                    // the project, not just this row.
                    capture = captureCreator.apply(captureId, Optional.of(
                        DateUtils.parseDBDate(it.asStringOrEmpty(1))))
                } catch (e: ParseException) {
                    throw BrokenProjectException("Cannot retrieve the update date for project " + project.id())
                }

                // Retrieve the photos of the capture
                val photo = it.asOptFile(3)
                // Column 3, the original photo, decides whether the row is usable. Column 4, the
                // undistorted photo, is optional and is read only when the original is present.
                if (photo.isPresent) {
                    capture.setOriginalPhoto(Optional.of(photo.get().absolutePath))

                    val undistortedPhoto = it.asOptFile(4)
                    capture.setPhoto(if (undistortedPhoto.isPresent) Optional.of(undistortedPhoto.get().absolutePath) else Optional.absent<String>())

                    // Restore the capture config
                    capture.setFov(it.asFloatOrZero(5))
                    // Each vector comes from three consecutive float columns, with null read as 0:
                    // position is 6 to 8, direction 9 to 11, up 12 to 14.
                    capture.setCameraPosition(Vector3(
                        it.asFloatOrZero(6),
                        it.asFloatOrZero(7),
                        it.asFloatOrZero(8)))
                    capture.setCameraDirection(Vector3(
                        it.asFloatOrZero(9),
                        it.asFloatOrZero(10),
                        it.asFloatOrZero(11)))
                    capture.setCameraUp(Vector3(
                        it.asFloatOrZero(12),
                        it.asFloatOrZero(13),
                        it.asFloatOrZero(14)))

                    // The original camera is stored apart from the current one and uses columns 15
                    // to 23 in the same order.
                    capture.setOriginalCameraPosition(Vector3(
                        it.asFloatOrZero(15),
                        it.asFloatOrZero(16),
                        it.asFloatOrZero(17)))
                    capture.setOriginalCameraDirection(Vector3(
                        it.asFloatOrZero(18),
                        it.asFloatOrZero(19),
                        it.asFloatOrZero(20)))
                    capture.setOriginalCameraUp(Vector3(
                        it.asFloatOrZero(21),
                        it.asFloatOrZero(22),
                        it.asFloatOrZero(23)))

                    capture.setLines(it.asOptString(24))

                    if (type == BaseCapture.CaptureType.WHITEPAGE) {
                        // The cast holds because this file only calls fillCaptures with WHITEPAGE
                        // together with WhitePageCaptureCreator.
                        val wpCapture = capture as WhitePageCapture
                        // Set data
                        wpCapture.setDetectedPage(it.asStringOrEmpty(25))

                        // Make the config
                        wpCapture.setCameraInfo(CameraSetup(it.asIntOrZero(26), it.asIntOrZero(27)),
                            FieldOfView(it.asFloatOrZero(28), it.asFloatOrZero(29)),
                            FieldOfView(it.asFloatOrZero(30), it.asFloatOrZero(31)))

                        // Gravity is kept only when all three columns are non-null. Any null in
                        // columns 32 to 34 makes it absent instead of a partly zero vector, unlike
                        // the camera vectors above.
                        val gravityX = it.asFloatOrNull(32)
                        val gravityY = it.asFloatOrNull(33)
                        val gravityZ = it.asFloatOrNull(34)
                        if (gravityX != null && gravityY != null && gravityZ != null) {
                            wpCapture.setGravity(Optional.of(
                                Vector3(gravityX, gravityY, gravityZ)))
                        } else {
                            wpCapture.setGravity(Optional.absent<Vector3>())
                        }

                        // The gyroscope rotation in columns 35 to 37 follows the same
                        // all-or-nothing rule.
                        val rotationX = it.asFloatOrNull(35)
                        val rotationY = it.asFloatOrNull(36)
                        val rotationZ = it.asFloatOrNull(37)
                        if (rotationX != null && rotationY != null && rotationZ != null) {
                            wpCapture.setGyroscope(Optional.of(
                                Vector3(rotationX, rotationY, rotationZ)))
                        } else {
                            wpCapture.setGyroscope(Optional.absent<Vector3>())
                        }
                    }
                } else {
                    // If the photo can't be retrieved, then delete the capture.
                    environmentProvider.deleteCapture(type, it.asLongOrZero(0))
                    // Marks the row as dropped. The mask lookup below still runs, so this
                    // capture's mask row and file are removed as well.
                    add = false
                }

                // Restore the mask.
                environmentProvider.resultsForMask(type, capture.id()).use { maskResults ->
                    if (maskResults.moveToNext()) {
                        // In a mask row, column 0 is the mask id, 2 the image file and 3 the
                        // string form. Only the first row is used.
                        val mask = maskResults.asOptFile(2)
                        // For a kept capture, a mask row whose file is missing is deleted. For a
                        // dropped capture, both the mask file and its row are removed.
                        if (add) {
                            if (mask.isPresent) {
                                capture.mask().setMask(Optional.of(mask.get().absolutePath),
                                    maskResults.asOptString(3))
                                capture.mask().setId(maskResults.asLongOrZero(0))
                            } else {
                                environmentProvider.deleteMask(type, maskResults.asLongOrZero(0))
                            }
                        } else {
                            FileManager.deleteIfExist(mask)
                            environmentProvider.deleteMask(type, maskResults.asLongOrZero(0))
                        }
                    }
                }

                // Finish the capture
                if (add) {
                    captures.add(capture)
                }
            }

            // Also throws when rows existed but every one lacked its photo, since those rows were
            // deleted above.
            if (captures.isEmpty()) {
                throw BrokenProjectException("Cannot find captures for project : " + project.id())
            }
        }

        return captures
    }

    /*
     * OTHER FEATURES
     */

    fun getCaptureFiles(type: BaseCapture.CaptureType, projectId: Long): MutableList<File> {
        // Gathers every file tied to a project's captures of one type: two paths for each capture
        // row, then each mask file of those captures. The paths are not checked for existence.
        val files = Lists.newArrayList<File>()
        val captureIds = Lists.newArrayList<Long>()

        // Retrieve files of captures
        environmentProvider.resultsForCaptureFiles(type, projectId).use { path ->
            // Capture files
            while (path.moveToNext()) {
                // Columns 0 and 1 are the two photo paths. Column 2 is the capture id, used for
                // the mask query below.
                files.add(File(path.asStringOrEmpty(0)))
                files.add(File(path.asStringOrEmpty(1)))
                captureIds.add(path.asLongOrZero(2))
            }
        }

        // Skips the mask query when no capture rows were found, so that query is never run with an
        // empty id list.
        if (!captureIds.isEmpty()) {
            // Retrieve the other files related to these captures.
            environmentProvider.resultsForMaskFiles(type, captureIds).use { path ->
                while (path.moveToNext()) {
                    files.add(File(path.asStringOrEmpty(0)))
                }
            }
        }

        return files
    }

    /**
     * Names the parts of a capture that updateBaseCapture passes on to the provider. Any
     * combination can go in one call.
     */
    enum class CaptureSavingMode {
        CAMERA_PARAMETERS,
        LINES,
        ORIGINAL_PHOTO,
        PHOTO,
        VERTICALITY
    }

    companion object
}
