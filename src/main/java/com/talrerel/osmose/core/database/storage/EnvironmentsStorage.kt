/*
 * Stores camera captures, their masks and their project links in SQLite tables, and returns query
 * results as DataResult. Each capture type maps to its own capture table and mask table through
 * captureTable and maskTable. Whitepage captures add device and sensor columns, which
 * fillWhitePageExtraValues fills in. Writes build DBInsert rows, wrap them in a DBInsertList for
 * one table and pass it to storageManager.database() for insert or update. Reads build an
 * SQLBuilder statement plus a list of DBResult data types that must follow the order of the
 * selected columns. create must run before the other methods so the tables exist, and a mask row
 * needs its capture row first, since capture_id references it.
 */
package com.talrerel.osmose.core.database.storage

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.contracts.local.ProjectEnvironmentsContract
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData.CaptureSavingMode
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.tools.Pair

/**
 * Every read and write goes through storageManager.database(), which the BaseStorage superclass
 * receives from this constructor along with the data layer type. The class declares no fields of
 * its own.
 */
class EnvironmentsStorage internal constructor(
    storageManager: StorageManager,
    dataLayer: DataLayer.DataLayerType
) : BaseStorage(
    storageManager,
    dataLayer
), EnvironmentProvider {

    /**
     * Create all the capture / mask tables
     */
    override fun create() {
        // all infos related to the base capture
        storageManager.database().execSQL("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
        // The user capture index comes from the contract class rather than an inline string. The
        // capture table's project_id references project(_id) and is declared ON DELETE CASCADE.
        storageManager.database().execSQL(ProjectEnvironmentsContract.UserCaptureDB.SQL_CREATE_INDEX)
        // all infos related to the user mask
        storageManager.database().execSQL("CREATE TABLE user_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES user_capture (_id) ON DELETE CASCADE )")
        // Mask lookups in resultsForMask, deleteMask and resultsForMaskFiles filter on capture_id,
        // which this index covers. Each mask table is created after the capture table its foreign
        // key names, and that key is declared ON DELETE CASCADE.
        storageManager.database().execSQL("CREATE INDEX user_capture_mask_capture_id_idx ON user_capture_mask(capture_id ASC)")
        // all the infos related to the whitepage capture
        storageManager.database().execSQL("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL NOT NULL,focal_length_y REAL NOT NULL,sensor_size_x REAL NOT NULL,sensor_size_y REAL NOT NULL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
        // whitepage_capture repeats every user_capture column in the same order, then appends
        // detected_page, camera resolution, focal length, sensor size, gravity and gyroscope.
        // Gravity and gyroscope are the only appended columns without NOT NULL.
        storageManager.database().execSQL(ProjectEnvironmentsContract.WhitePageCaptureDB.SQL_CREATE_INDEX)
        // all infos related to the whitepage mask
        storageManager.database().execSQL("CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES whitepage_capture (_id) ON DELETE CASCADE )")
        // The whitepage mask table has the same four columns as user_capture_mask, but its foreign
        // key points at whitepage_capture. Its index comes from the contract.
        storageManager.database().execSQL(ProjectEnvironmentsContract.WhitePageCaptureMaskDB.SQL_CREATE_INDEX)

        // allow us to know which configuration is associated with which projects
        storageManager.database().execSQL("CREATE TABLE project_config_relationship (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,config_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (config_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        // project_config_relationship links a project to a furniture_configuration row. Both
        // foreign-key columns get their own index, one per side of the link.
        storageManager.database().execSQL("CREATE INDEX project_config_relationship_project_id_idx ON project_config_relationship(project_id ASC)")
        storageManager.database().execSQL("CREATE INDEX project_config_relationship_config_id_idx ON project_config_relationship(config_id ASC)")
        // After a link row is deleted, this trigger removes the furniture_configuration row it
        // pointed to. For example, deleting the link whose config_id is 9 also deletes
        // configuration 9.
        storageManager.database().execSQL("CREATE TRIGGER IF NOT EXISTS room_configuration_cleanup AFTER DELETE ON project_config_relationship BEGIN DELETE FROM furniture_configuration WHERE _id = old.config_id; END;")

        // environment_room_3D is written by linkRoomsToProject and read by resultsForRooms. Its
        // configuration_id references furniture_configuration in the same way as config_id above.
        storageManager.database().execSQL("CREATE TABLE environment_room_3D (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,configuration_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        storageManager.database().execSQL("CREATE INDEX environment_room_3D_project_id_idx ON environment_room_3D(project_id ASC)")
        // Same rule as the trigger above: deleting an environment_room_3D row deletes the
        // configuration it names in configuration_id.
        storageManager.database().execSQL("CREATE TRIGGER IF NOT EXISTS room_environment_cleanup AFTER DELETE ON environment_room_3D BEGIN DELETE FROM furniture_configuration WHERE _id = old.configuration_id; END;")

        // precomputed_capture holds a project id and a precomputed_capture_id. Only project_id has
        // a foreign key, so any value is accepted for precomputed_capture_id. Rows come from
        // linkServerCapturesToProject.
        storageManager.database().execSQL("CREATE TABLE precomputed_capture (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,precomputed_capture_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
        storageManager.database().execSQL("CREATE INDEX precomputed_capture_project_id_idx ON precomputed_capture(project_id ASC)")
    }

    /**
     * Clears the user capture and user mask tables, both link tables and precomputed_capture. It
     * then deletes the user capture and user mask directories from disk.
     */
    override fun empty() {
        DBUtils.emptyTable(storageManager.database(), "user_capture", true)
        DBUtils.emptyTable(storageManager.database(), "user_capture_mask", true)
        DBUtils.emptyTable(
            storageManager.database(),
            "project_config_relationship", true
        )
        DBUtils.emptyTable(storageManager.database(), "environment_room_3D", true)
        DBUtils.emptyTable(storageManager.database(), "precomputed_capture", true)

        Model.files().delete(FileManager.directoryFor(DirectoryType.USER_CAPTURE).absolutePath)
        Model.files().delete(FileManager.directoryFor(DirectoryType.USER_CAPTURE_MASK).absolutePath)
    }


    /******************************* CREATE *****************************************/


    override fun createBaseCaptureEnvironment(
        type: BaseCapture.CaptureType,
        captures: Set<BaseCapture>,
        projectId: Long
    ): List<Long> {
        // Builds one DBInsert per capture and sends them all as a single DBInsertList for the
        // table chosen by type, so the whole set goes through one insert call. The returned list
        // is what database().insert gives back for that batch. The type argument, not each
        // capture's own type(), decides both the table and whether whitepage extras are added.
        val contentValuesList = ArrayList<DBInsert>(captures.size)
        val insertList = ArrayList<DBInsertList>(1)

        // Rows are handed to insert in the Set's own iteration order.
        for (baseCapture: BaseCapture in captures) {
            val contentValues = DBInsert()

            // the capture date is optional: created_at is NOT NULL, so a capture without one is
            // stored with the current date
            val created: String = if (baseCapture.date().isPresent) {
                DateUtils.getDateForDB(baseCapture.date().get())
            } else {
                DateUtils.currentDateForDB
            }

            contentValues.put("created_at", created)
            // project_id references project(_id), so the project row has to exist for these
            // captures.
            contentValues.put("project_id", projectId)
            // photo is nullable in the schema, so an absent photo is stored as null through
            // orNull.
            contentValues.put("photo", baseCapture.photo.orNull())
            // original_photo is NOT NULL and is read with get(), which throws
            // IllegalStateException on an absent Guava Optional. Every capture passed here
            // therefore needs an original photo.
            contentValues.put("original_photo", baseCapture.originalPhoto.get())

            contentValues.put("fov", baseCapture.fov)

            // The current pose (position, direction, up) and the original pose are stored as two
            // separate sets of nine floats. The VERTICALITY mode in updateBaseCapture later
            // rewrites only the current set.
            contentValues.put("position_x", baseCapture.cameraPosition.x)
            contentValues.put("position_y", baseCapture.cameraPosition.y)
            contentValues.put("position_z", baseCapture.cameraPosition.z)

            contentValues.put("direction_x", baseCapture.cameraDirection.x)
            contentValues.put("direction_y", baseCapture.cameraDirection.y)
            contentValues.put("direction_z", baseCapture.cameraDirection.z)

            contentValues.put("up_x", baseCapture.cameraUp.x)
            contentValues.put("up_y", baseCapture.cameraUp.y)
            contentValues.put("up_z", baseCapture.cameraUp.z)

            contentValues.put("original_position_x", baseCapture.originalCameraPosition.x)
            contentValues.put("original_position_y", baseCapture.originalCameraPosition.y)
            contentValues.put("original_position_z", baseCapture.originalCameraPosition.z)

            contentValues.put("original_direction_x", baseCapture.originalCameraDirection.x)
            contentValues.put("original_direction_y", baseCapture.originalCameraDirection.y)
            contentValues.put("original_direction_z", baseCapture.originalCameraDirection.z)

            contentValues.put("original_up_x", baseCapture.originalCameraUp.x)
            contentValues.put("original_up_y", baseCapture.originalCameraUp.y)
            contentValues.put("original_up_z", baseCapture.originalCameraUp.z)

            // lines are stored as a string
            contentValues.put("lines", baseCapture.lines().orNull())

            // If it's a whitepage, store additional informations
            if (type === BaseCapture.CaptureType.WHITEPAGE) {
                // When type is WHITEPAGE, the cast expects every capture in the set to be a
                // WhitePageCapture. Any other class throws ClassCastException here, before
                // anything is inserted.
                fillWhitePageExtraValues(contentValues, baseCapture as WhitePageCapture)
            }


            contentValuesList.add(contentValues)
        }

        // captureTable throws IllegalArgumentException for any type other than USER or WHITEPAGE.
        // Because it is called after the loop, all rows are built first and then dropped.
        insertList.add(DBInsertList(captureTable(type), contentValuesList))

        return storageManager.database().insert(insertList)
    }


    /******************************** UPDATE *****************************************/

    /**
     * BE AWARE : when the photo is updated {@see CaptureSavingMode#PHOTO}, the old photo file won't be deleted
     * unless the photo to delete is set {@see BaseCapture#setPhotoToDelete(Optional<>)}
     */
    override fun updateBaseCapture(
        capture: BaseCapture,
        vararg savingModes: CaptureSavingMode
    ) {
        // A single DBInsert collects only the columns named by the requested modes, so several
        // modes can be combined in one call. For example, PHOTO plus LINES puts only photo and
        // lines into the update.
        val contentValues = DBInsert()
        val contentValuesList = ArrayList<DBInsert>(1)
        val insertList = ArrayList<DBInsertList>(1)

        // Only PHOTO and ORIGINAL_PHOTO set this flag. It gates the file deletion that follows the
        // row update.
        var updatePhoto = false

        // A mode without its own branch reaches else and throws IllegalArgumentException inside
        // this loop. That happens before the update call, so the database is not written.
        for (savingMode: CaptureSavingMode in savingModes) {
            when (savingMode) {
                // lines is nullable, so an absent value is written as null.
                CaptureSavingMode.LINES -> contentValues.put("lines", capture.lines().orNull())

                CaptureSavingMode.PHOTO -> {
                    contentValues.put("photo", capture.photo.orNull())
                    updatePhoto = true
                }

                // Replacing the original photo also rewrites fov. For whitepage captures it also
                // rewrites focal length and sensor size.
                CaptureSavingMode.ORIGINAL_PHOTO -> {
                    contentValues.put("original_photo", capture.originalPhoto.orNull())
                    contentValues.put("fov", capture.fov)

                    // This check uses the capture's own type(), unlike
                    // createBaseCaptureEnvironment, which takes a separate argument. A capture
                    // whose type() is WHITEPAGE must be a WhitePageCapture for the cast to
                    // succeed.
                    if (capture.type() === BaseCapture.CaptureType.WHITEPAGE) {
                        val whiteBaseCapture = capture as WhitePageCapture
                        contentValues.put(
                            "focal_length_x",
                            whiteBaseCapture.focalLength().first
                        )
                        contentValues.put(
                            "focal_length_y",
                            whiteBaseCapture.focalLength().second
                        )
                        contentValues.put(
                            "focal_length_x",
                            whiteBaseCapture.focalLength().first
                        )
                        contentValues.put(
                            "focal_length_y",
                            whiteBaseCapture.focalLength().second
                        )
                        contentValues.put(
                            "sensor_size_x",
                            whiteBaseCapture.sensorSize().first
                        )
                        contentValues.put(
                            "sensor_size_y",
                            whiteBaseCapture.sensorSize().second
                        )
                    }

                    updatePhoto = true
                }

                // CAMERA_PARAMETERS writes both the current and the original pose. For whitepage
                // captures it also writes every extra column through fillWhitePageExtraValues,
                // including detected_page, gravity and gyroscope.
                CaptureSavingMode.CAMERA_PARAMETERS -> {
                    contentValues.put("up_x", capture.cameraUp.x)
                    contentValues.put("original_up_x", capture.originalCameraUp.x)

                    contentValues.put("up_y", capture.cameraUp.y)
                    contentValues.put("original_up_y", capture.originalCameraUp.y)

                    contentValues.put("up_z", capture.cameraUp.z)
                    contentValues.put("original_up_z", capture.originalCameraUp.z)

                    contentValues.put("position_x", capture.cameraPosition.x)
                    contentValues.put("original_position_x", capture.originalCameraPosition.x)

                    contentValues.put("position_y", capture.cameraPosition.y)
                    contentValues.put("original_position_y", capture.originalCameraPosition.y)

                    contentValues.put("position_z", capture.cameraPosition.z)
                    contentValues.put("original_position_z", capture.originalCameraPosition.z)

                    contentValues.put("direction_x", capture.cameraDirection.x)
                    contentValues.put(
                        "original_direction_x",
                        capture.originalCameraDirection.x
                    )

                    contentValues.put("direction_y", capture.cameraDirection.y)
                    contentValues.put(
                        "original_direction_y",
                        capture.originalCameraDirection.y
                    )

                    contentValues.put("direction_z", capture.cameraDirection.z)
                    contentValues.put(
                        "original_direction_z",
                        capture.originalCameraDirection.z
                    )

                    if (capture.type() === BaseCapture.CaptureType.WHITEPAGE) {
                        fillWhitePageExtraValues(contentValues, capture as WhitePageCapture)
                    }
                }

                // VERTICALITY writes only the current pose. The original_* columns are not part of
                // this update.
                CaptureSavingMode.VERTICALITY -> {
                    contentValues.put("up_x", capture.cameraUp.x)
                    contentValues.put("up_y", capture.cameraUp.y)
                    contentValues.put("up_z", capture.cameraUp.z)
                    contentValues.put("position_x", capture.cameraPosition.x)
                    contentValues.put("position_y", capture.cameraPosition.y)
                    contentValues.put("position_z", capture.cameraPosition.z)
                    contentValues.put("direction_x", capture.cameraDirection.x)
                    contentValues.put("direction_y", capture.cameraDirection.y)
                    contentValues.put("direction_z", capture.cameraDirection.z)
                }

                else -> throw IllegalArgumentException("Unknown capture saving mode : $savingMode")
            }
        }


        contentValuesList.add(contentValues)
        // The table comes from the capture's own type(), and the row is matched on _id equal to
        // capture.id().
        val table = captureTable(capture.type())
        insertList.add(DBInsertList(table, contentValuesList))

        // We update the capture
        storageManager.database().update(
            insertList,
            SQLBuilder.simpleCondition(table, "_id", capture.id())
        )

        // The old file is deleted only after the row update, and only when a photo mode ran and
        // photoToDelete is set. Clearing photoToDelete afterwards stops a later PHOTO update from
        // deleting the same path again.
        if (updatePhoto && capture.photoToDelete().isPresent) {
            Model.files().deleteIfExist(capture.photoToDelete())
            capture.setPhotoToDelete(Optional.absent())
        }
    }

    /**
     * White page capture extra parameter list
     *
     * @param contentValues : contentValues to insert values in
     * @param capture capture to get value from
     */
    private fun fillWhitePageExtraValues(contentValues: DBInsert, capture: WhitePageCapture) {
        // Used both when inserting whitepage captures and by CAMERA_PARAMETERS. Each Pair's first
        // goes to the _x column and its second to the _y column, and detected_page is NOT NULL in
        // the schema.
        contentValues.put("detected_page", capture.detectedPage())

        contentValues.put("cam_max_resolution_x", capture.maxCameraResolution().first)
        contentValues.put("cam_max_resolution_y", capture.maxCameraResolution().second)
        contentValues.put("focal_length_x", capture.focalLength().first)
        contentValues.put("focal_length_y", capture.focalLength().second)
        contentValues.put("sensor_size_x", capture.sensorSize().first)
        contentValues.put("sensor_size_y", capture.sensorSize().second)

        // Gravity and gyroscope values may be missing, null is stored then
        val gravity = capture.gravity()
        // All three axes test the same Optional, so the three columns are either all values or all
        // null. The same holds for gyroscope below.
        contentValues.put(
            "gravity_x",
            if (gravity.isPresent) gravity.get().x else null
        )
        contentValues.put(
            "gravity_y",
            if (gravity.isPresent) gravity.get().y else null
        )
        contentValues.put(
            "gravity_z",
            if (gravity.isPresent) gravity.get().z else null
        )

        val gyroscope = capture.gyroscope()
        contentValues.put(
            "gyroscope_x",
            if (gyroscope.isPresent) gyroscope.get().x else null
        )
        contentValues.put(
            "gyroscope_y",
            if (gyroscope.isPresent) gyroscope.get().y else null
        )
        contentValues.put(
            "gyroscope_z",
            if (gyroscope.isPresent) gyroscope.get().z else null
        )
    }

    /************************* DATA *********************************/

    /**
     * retrieve the base captures of a project
     *
     * @param type capture type
     * @param projectId project id
     */
    override fun resultsForBaseCaptures(type: BaseCapture.CaptureType, projectId: Long): DataResult {
        // captureTable throws for types other than USER and WHITEPAGE, so only those two kinds can
        // be queried.
        val table = captureTable(type)

        // Rows are limited to the given project_id.
        val statement = SQLBuilder.create(50)
            .select(table, true)
            .from(table)
            .whereLong(table, "project_id", projectId)

        // The holder types follow the CREATE TABLE column order one to one: 25 entries for a user
        // capture, from _id to lines. A column added to the schema needs a holder at the same
        // position, or every position after it stops lining up.
        val holders: MutableList<DBResult.DataType> /* required keys */ = mutableListOf(
            DBResult.DataType.LONG, /* capture id */

            DBResult.DataType.STRING, /* creation date */
            DBResult.DataType.LONG, /* project id */

            DBResult.DataType.FILE, /* original photo filepath */
            DBResult.DataType.FILE, /* photo filepath */
            DBResult.DataType.FLOAT, /* fov */

            DBResult.DataType.FLOAT, /* cam position */
            DBResult.DataType.FLOAT, /* cam position */
            DBResult.DataType.FLOAT, /* cam position */

            DBResult.DataType.FLOAT, /* cam direction */
            DBResult.DataType.FLOAT, /* cam direction */
            DBResult.DataType.FLOAT, /* cam direction */

            DBResult.DataType.FLOAT, /* cam up */
            DBResult.DataType.FLOAT, /* cam up */
            DBResult.DataType.FLOAT, /* cam up */

            DBResult.DataType.FLOAT, /* original cam position */
            DBResult.DataType.FLOAT, /* original cam position */
            DBResult.DataType.FLOAT, /* original cam position */

            DBResult.DataType.FLOAT, /* original cam direction */
            DBResult.DataType.FLOAT, /* original cam direction */
            DBResult.DataType.FLOAT, /* original cam direction */

            DBResult.DataType.FLOAT, /* original cam up */
            DBResult.DataType.FLOAT, /* original cam up */
            DBResult.DataType.FLOAT, /* original cam up */

            DBResult.DataType.STRING /* lines */
        )

        // whitepage captures have extra columns
        if (type === BaseCapture.CaptureType.WHITEPAGE) {
            // The 13 whitepage types match the columns appended after lines, in schema order,
            // giving 38 holders in total for a whitepage query.
            val extraTypes = Lists.newArrayList(
                DBResult.DataType.STRING, /* detected page */
                DBResult.DataType.INT, /* cam max resolution */
                DBResult.DataType.INT, /* cam max resolution */
                DBResult.DataType.FLOAT, /* focal length */
                DBResult.DataType.FLOAT, /* focal length */
                DBResult.DataType.FLOAT, /* sensor size */
                DBResult.DataType.FLOAT, /* sensor size */
                DBResult.DataType.FLOAT, /* gravity */
                DBResult.DataType.FLOAT, /* gravity */
                DBResult.DataType.FLOAT, /* gravity */
                DBResult.DataType.FLOAT, /* gyroscope */
                DBResult.DataType.FLOAT, /* gyroscope */
                DBResult.DataType.FLOAT /* gyroscope */
            )
            holders.addAll(extraTypes)
        }

        // The list is spread into the vararg query call, one DataType per selected column.
        return storageManager.database().query(
            statement,
            *holders.toTypedArray()
        )
    }

    /******************************** DELETE ***************************************/

    override fun deleteCapture(type: BaseCapture.CaptureType, captureId: Long) {
        // Deletes the one row whose _id is captureId in the type's capture table. The matching
        // mask table declares ON DELETE CASCADE on capture_id, and deleteMask removes masks
        // explicitly by capture id.
        val table = captureTable(type)
        storageManager.database().delete(
            table,
            SQLBuilder.simpleCondition(table, "_id", captureId)
        )
    }


    /******************************* CREATE *****************************************/

    /**
     * Create the mask associated to the capture
     *
     * @param type capture type
     * @param captures capture list to save mask
     */
    override fun createMasks(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long> {
        // Captures whose mask is not valid produce no row, so fewer rows than captures can be
        // inserted. For example, 3 captures with one invalid mask give 2 mask rows, and the
        // returned list comes from inserting those 2. Each row stores capture.id() as capture_id,
        // so the captures must already be stored.
        val contentValuesList = ArrayList<DBInsert>(captures.size)
        val insertList = ArrayList<DBInsertList>(1)

        for (baseCapture: BaseCapture in captures) {
            val contentValuesOptional = maskContentValues(baseCapture)

            if (contentValuesOptional.isPresent) {
                contentValuesList.add(contentValuesOptional.get())
            }
        }

        // maskTable throws IllegalArgumentException for unsupported types, just as captureTable
        // does.
        insertList.add(DBInsertList(maskTable(type), contentValuesList))

        return storageManager.database().insert(insertList)
    }

    /******************************** UPDATE *****************************************/

    override fun updateMask(capture: BaseCapture) {
        // The update matches the mask row by the mask's own id, capture.mask().id, not by
        // capture_id as deleteMask does.
        val contentValuesList = ArrayList<DBInsert>(1)
        val insertList = ArrayList<DBInsertList>(1)

        // An invalid mask produces no values, which leaves contentValuesList empty for the update
        // call.
        val contentValuesOptional = maskContentValues(capture)
        if (contentValuesOptional.isPresent) {
            contentValuesList.add(contentValuesOptional.get())
        }

        val table = maskTable(capture.type())
        insertList.add(DBInsertList(table, contentValuesList))

        // We update the mask
        storageManager.database().update(
            insertList,
            SQLBuilder.simpleCondition(table, "_id", capture.mask().id)
        )
    }

    /************************** DATA ********************************/

    /**
     * retrieve the mask of a capture
     *
     * @param type capture type
     * @param captureId capture id to get mask
     */
    override fun resultsForMask(type: BaseCapture.CaptureType, captureId: Long): DataResult {
        val table = maskTable(type)

        val statement = SQLBuilder.create(50)
            .select(table, true)
            .from(table)
            .whereLong(table, "capture_id", captureId)

        // Four holders for _id, capture_id, mask_file and mask_vector, in column order. mask_file
        // is read as FILE here, while resultsForMaskFiles reads the same column as STRING.
        val holders: Array<DBResult.DataType> = arrayOf(
            DBResult.DataType.LONG, /* Mask id */

            DBResult.DataType.LONG, /* Capture id */

            DBResult.DataType.FILE, /* mask_file*/
            DBResult.DataType.STRING /* mask_vector (mask data) */
        )

        return storageManager.database().query(
            statement,
            *holders
        )
    }


    /******************************** DELETE ***************************************/

    override fun deleteMask(type: BaseCapture.CaptureType, captureId: Long) {
        // Deletes by capture_id, so every mask row of that capture in the type's mask table is
        // removed.
        val table = maskTable(type)
        storageManager.database().delete(
            table,
            SQLBuilder.simpleCondition(table, "capture_id", captureId)
        )
    }

    /********************** SYNCHRONIZATION ***************************/


    override fun resultsForCaptureFiles(type: BaseCapture.CaptureType, projectId: Long): DataResult {
        val table = captureTable(type)

        // Only original_photo, photo and _id are selected, in that order, and the holder array
        // follows the same order. Paths come back as STRING here rather than FILE as in
        // resultsForBaseCaptures.
        val statement = SQLBuilder.create(50)
            .select(table, true, "original_photo", "photo", "_id")
            .from(table)
            .whereLong(table, "project_id", projectId)

        val dataType: Array<DBResult.DataType> = arrayOf(
            DBResult.DataType.STRING, // Original photo filepath
            DBResult.DataType.STRING, // Photo filepath
            DBResult.DataType.LONG  // Id
        )

        return storageManager.database().query(
            statement,
            *dataType
        )
    }

    override fun resultsForMaskFiles(type: BaseCapture.CaptureType, captureIds: List<Long>): DataResult {
        val table = maskTable(type)
        // whereIn keeps masks belonging to any capture in captureIds. Only the mask_file column is
        // returned, one STRING per row.
        val statement = SQLBuilder.create(50)
            .select(table, true, "mask_file")
            .from(table)
            .whereIn(table, "capture_id", captureIds)

        val holders: Array<DBResult.DataType> = arrayOf(
            DBResult.DataType.STRING
        )

        return storageManager.database().query(
            statement,
            *holders
        )
    }

    /********************* CREATE PRECOMPUTED ENV *********************/

    override fun linkServerCapturesToProject(serverCapturesByProject: List<Pair<Long, Long>>): List<Long> {
        // Each Pair becomes one precomputed_capture row, with first as project_id and second as
        // precomputed_capture_id. For example, the pair (7, 42) links precomputed capture 42 to
        // project 7. All rows go in one insert, and its result is returned.
        val contentValuesList: ArrayList<DBInsert> = Lists.newArrayListWithCapacity(serverCapturesByProject.size)
        val insertList = ArrayList<DBInsertList>(2)

        for (c: Pair<Long, Long> in serverCapturesByProject) {
            val contentValues = DBInsert().apply {
                put("project_id", c.first)
                put("precomputed_capture_id", c.second)
            }

            contentValuesList.add(contentValues)
        }

        insertList.add(DBInsertList("precomputed_capture", contentValuesList))

        return storageManager.database().insert(insertList)
    }

    override fun resultsForServerCaptures(projectId: Long): DataResult {
        // Returns only the precomputed_capture_id column for the project, as LONG, which reads
        // back the rows written by linkServerCapturesToProject.
        val statement = SQLBuilder.create(50)
            .select("precomputed_capture", false, "precomputed_capture_id")
            .from("precomputed_capture")
            .whereLong("precomputed_capture", "project_id", projectId)

        val holders: Array<DBResult.DataType> = arrayOf(
            DBResult.DataType.LONG // Server captures
        )

        return storageManager.database().query(
            statement,
            *holders
        )
    }

    /**
     * Same pattern as linkServerCapturesToProject, but rows go into environment_room_3D with
     * second as configuration_id, and the insert result is not returned. Deleting such a row later
     * also deletes its configuration through the room_environment_cleanup trigger.
     */
    override fun linkRoomsToProject(roomsByProject: List<Pair<Long, Long>>) {
        val contentValuesList = ArrayList<DBInsert>(1)
        val insertList = ArrayList<DBInsertList>(2)

        for (c: Pair<Long, Long> in roomsByProject) {
            val contentValues = DBInsert().apply {
                put("project_id", c.first)
                put("configuration_id", c.second)
            }

            contentValuesList.add(contentValues)
        }

        insertList.add(DBInsertList("environment_room_3D", contentValuesList))

        storageManager.database().insert(insertList)
    }

    override fun resultsForRooms(projectId: Long): DataResult {
        // Reads back the configuration ids that linkRoomsToProject linked to the project, one LONG
        // per row.
        val statement = SQLBuilder.create(50)
            .select("environment_room_3D", true, "configuration_id")
            .from("environment_room_3D")
            .whereLong("environment_room_3D", "project_id", projectId)

        val holders: Array<DBResult.DataType> = arrayOf(
            DBResult.DataType.LONG // Room configs ids
        )

        return storageManager.database().query(
            statement,
            *holders
        )
    }

    /************************** VALUES *****************************************/

    /**
     * Get the content values
     *
     * @param capture capture to get mask
     */
    private fun maskContentValues(capture: BaseCapture): Optional<DBInsert> {
        val captureMask = capture.mask()

        // Only a valid mask produces values. maskAsImage and maskAsString are read with get(),
        // which throws on an absent Optional, so a valid mask is expected to carry both. Otherwise
        // the result is Optional.absent(), which createMasks and updateMask skip.
        val contentValues = if (captureMask.isValid) {
            DBInsert().apply {
                put("capture_id", capture.id())
                put("mask_file", captureMask.maskAsImage.get())
                put("mask_vector", captureMask.maskAsString.get())
            }
        } else null

        return Optional.fromNullable(contentValues)
    }

    /**
     * Get corresponding capture table name from type
     *
     * @param type capture type
     */
    private fun captureTable(type: BaseCapture.CaptureType): String = when (type) {
        // USER and WHITEPAGE are the only mapped types, and any other throws
        // IllegalArgumentException. Every method here that takes a capture type or a capture
        // resolves its table through this function or maskTable.
        BaseCapture.CaptureType.USER -> "user_capture"
        BaseCapture.CaptureType.WHITEPAGE -> "whitepage_capture"
        else -> throw IllegalArgumentException("Unsupported capture type : $type")
    }

    /**
     * Get corresponding mask table name from type
     *
     * @param type capture type
     */
    private fun maskTable(type: BaseCapture.CaptureType): String = when (type) {
        // Same mapping for the mask tables. The two functions must stay in step so a type's masks
        // land in the table whose foreign key points at that type's capture table.
        BaseCapture.CaptureType.USER -> "user_capture_mask"
        BaseCapture.CaptureType.WHITEPAGE -> "whitepage_capture_mask"
        else -> throw IllegalArgumentException("Unsupported capture type : $type")
    }
}
