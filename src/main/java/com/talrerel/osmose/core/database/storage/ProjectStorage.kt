/*
 * Stores projects in a local SQL database and answers the listing, search, linking and deletion
 * requests of the project data layer. create builds the project table, its trigger and a
 * TempProjectTagLinks work table. resultsFor fills that work table with one row for each project
 * matching each active search field, then keeps only projects that matched every field. Any search
 * that uses predefined fields clears and rewrites that shared work table. deleteProject collects
 * file paths before removing the row, because the photo path is read from the row itself, and
 * deletes the files from disk only after the transaction.
 */
package com.talrerel.osmose.core.database.storage

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.contracts.LocalTempContracts
import com.talrerel.osmose.core.database.contracts.local.ProjectContract
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

/**
 * Exposes the project table through the ProjectProvider interface, using the database handle from
 * storageManager for every query, insert, update and delete.
 */
class ProjectStorage internal constructor(
    storageManager: StorageManager,
    dataLayer: DataLayer.DataLayerType,
) : BaseStorage(storageManager, dataLayer),
    ProjectProvider {
    /**
     * Statements run in dependency order: the trigger comes after the project table it targets,
     * and the index comes after the TempProjectTagLinks table it covers. The temp table's category
     * column holds the per-field marker that resultsFor counts.
     */
    override fun create() {
        storageManager
            .database()
            .execSQL(
                "CREATE TABLE project (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "updated_at DATETIME NOT NULL," +
                    "environment_type TEXT," +
                    "project_photo TEXT," +
                    "is_visible BOOLEAN," +
                    "is_hidden_main_project BOOLEAN " +
                    ")",
            )

        // Create trigger
        storageManager.database().execSQL(ProjectContract.ProjectDB.SQL_CREATE_TRIGGER)

        // Create temp project tag links table
        storageManager
            .database()
            .execSQL(
                "CREATE TABLE TempProjectTagLinks (" +
                    "_id INTEGER PRIMARY KEY," +
                    "project_id INTEGER," +
                    "category INTEGER )",
            )
        // The index is built from LocalTempContracts, so its definition must stay in step with the
        // TempProjectTagLinks columns declared just above.
        storageManager
            .database()
            .execSQL(LocalTempContracts.TempProjectTagLinksDB.SQL_CREATE_INDEX)
    }

    /**
     * Clears both tables, then deletes the project screenshot directory, so stored rows and
     * screenshot files are removed together.
     */
    override fun empty() {
        DBUtils.emptyTable(storageManager.database(), "project", true)
        DBUtils.emptyTable(
            storageManager.database(),
            "TempProjectTagLinks",
            true,
        )
        Model
            .files()
            .delete(FileManager.directoryFor(DirectoryType.PROJECT_SCREENSHOT).absolutePath)
    }

    /**
     * Builds one project query from the flags and the optional search, then picks its ORDER BY
     * from the current ItemSorting.projectSorting() value. onlyHidden is always applied as an
     * equality test on is_hidden_main_project, so false returns only projects that are not the
     * hidden main one. The returned columns are read as one long followed by four strings.
     */
    override fun resultsFor(
        onlyVisible: Boolean,
        onlyHidden: Boolean,
        projectId: Optional<Long>,
        searchValues: Optional<ProjectSearch>,
    ): DataResult {
        // PRICE fields are skipped, so they add no sub-query and do not raise the match count
        // required by the HAVING clause further down.
        val predefinedSearchFields = Lists.newArrayList<ProjectField>()
        if (searchValues.isPresent) {
            for (field in searchValues.get().activatedPredefinedFields()) {
                if (!field.predefined.get().equals(SearchField.PRICE)) {
                    predefinedSearchFields.add(field)
                }
            }
        }

        // Without predefined fields the temp table is neither cleared nor read, and the main query
        // has no EXISTS filter.
        val hasPredefinedSearch = predefinedSearchFields.size > 0

        // --- Temp Tables filter
        if (hasPredefinedSearch) {
            // Collects one sub-query per field, joined by union. It stays null only when the loop
            // below adds nothing.
            var searchTagQuery: SQLBuilder? = null
            // Clear the temp table before filling it
            storageManager
                .database()
                .delete("TempProjectTagLinks", null)

            // For each id found, get the list of category it is present
            var predefinedSearchFieldsIndex = 0
            // Each field's sub-query is tagged with its position through withIndex. With fields
            // [CUSTOMER, NAME], the CUSTOMER lookup gets index 0 and the NAME lookup gets index 1.
            for (projectField in predefinedSearchFields) {
                val predefinedField = projectField.predefined.get()
                val predefinedSearchQuery =
                    when (predefinedField) {
                        SearchField.CUSTOM_TAGS ->
                            requestForGivenTag(
                                predefinedSearchFieldsIndex,
                                LocalTag.ProjectTagCategory.CUSTOM,
                                projectField.textMainValue.get(),
                            )
                        SearchField.CUSTOMER ->
                            requestForGivenTag(
                                predefinedSearchFieldsIndex,
                                LocalTag.ProjectTagCategory.CUSTOMER_NAME,
                                projectField.textMainValue.get(),
                            )
                        SearchField.USER_LOGIN ->
                            requestForGivenTag(
                                predefinedSearchFieldsIndex,
                                LocalTag.ProjectTagCategory.USER_LOGIN,
                                projectField.textMainValue.get(),
                            )
                        // A name search reads project._id directly instead of going through tag
                        // links. The text is passed through escapeStringForLike before the LIKE
                        // comparison.
                        SearchField.NAME ->
                            SQLBuilder
                                .create(50)
                                .select(
                                    "project",
                                    true,
                                    "_id",
                                ).withIndex(predefinedSearchFieldsIndex)
                                .from("project")
                                .whereInternal(
                                    "project",
                                    "name",
                                    SQLBuilder.Operator.LIKE,
                                    SQLBuilder.escapeStringForLike(
                                        projectField.textMainValue.get(),
                                    ),
                                )
                        else ->
                            // Non existing category
                            throw IllegalArgumentException(
                                "Unsupported search field : ${projectField.predefined.get()}",
                            )
                    }

                // The first sub-query becomes the base, and each later one is unioned into it, so
                // all fields end up in a single INSERT … SELECT.
                if (searchTagQuery == null) {
                    searchTagQuery = predefinedSearchQuery
                } else {
                    searchTagQuery.union(predefinedSearchQuery)
                }
                predefinedSearchFieldsIndex++
            }

            // The insert writes the union's rows into project_id and category. A project matching
            // two fields therefore gets two rows, one per field index.
            if (searchTagQuery != null) {
                storageManager
                    .database()
                    .execSQL(
                        SQLBuilder
                            .create(1000)
                            .insert(
                                "TempProjectTagLinks",
                                searchTagQuery,
                                "project_id",
                                "category",
                            ),
                    )
            }
        }

        // --- Main Query
        val mainQuery =
            SQLBuilder
                .create(30)
                .select("project", false)
                .from("project")

        // --- Predefined fields filter
        if (hasPredefinedSearch) {
            // Keeps a project only if its temp rows number at least predefinedSearchFields.size.
            // For example, with two active fields, a project that matched only field 0 has one
            // row, 1 < 2, so it is excluded.
            mainQuery.whereExists(
                SQLBuilder
                    .create(80)
                    .select(
                        // used only for count
                        "TempProjectTagLinks",
                        true,
                        "category",
                    ).from("TempProjectTagLinks")
                    .whereColumnEquals(
                        "TempProjectTagLinks",
                        "project_id",
                        "project",
                        "_id",
                    ).groupBy(
                        "TempProjectTagLinks",
                        "project_id",
                    ).havingCount(
                        SQLBuilder.Operator.MORE_OR_EQUAL,
                        predefinedSearchFields.size,
                    ),
            )
        }
        // Unlike allProjectIds, this filter follows the onlyHidden argument instead of always
        // excluding the hidden main project.
        mainQuery.whereBoolean(
            "project",
            "is_hidden_main_project",
            onlyHidden,
        )
        // The id filter is added on top of the search and visibility filters, so a present id can
        // still yield no row.
        if (projectId.isPresent) {
            mainQuery.whereLong(
                "project",
                "_id",
                projectId.get(),
            )
        }
        // When onlyVisible is false, rows with any is_visible value are returned.
        if (onlyVisible) {
            mainQuery.whereBoolean(
                "project",
                "is_visible",
                true,
            )
        }

        // --- Sorting
        when (ItemSorting.projectSorting()) {
            // DATE orders by updated_at ascending, so the oldest update comes first; DATE_INVERSED
            // below puts the newest first.
            ProjectSorting.DATE ->
                return storageManager.database().query(
                    mainQuery
                        .orderBy(
                            "project",
                            "updated_at",
                            SQLBuilder.OrderBy.ASC,
                        ),
                    DataType.LONG,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                )
            ProjectSorting.DATE_INVERSED ->
                return storageManager.database().query(
                    mainQuery
                        .orderBy(
                            "project",
                            "updated_at",
                            SQLBuilder.OrderBy.DESC,
                        ),
                    DataType.LONG,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                )
            ProjectSorting.NAME ->
                return storageManager.database().query(
                    mainQuery
                        .orderBy(
                            "project",
                            "name",
                            SQLBuilder.OrderBy.ASC,
                        ),
                    DataType.LONG,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                )
            ProjectSorting.NAME_INVERSED ->
                return storageManager.database().query(
                    mainQuery
                        .orderBy(
                            "project",
                            "name",
                            SQLBuilder.OrderBy.DESC,
                        ),
                    DataType.LONG,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                )
            // No ORDER BY is added for either price sorting, so rows come back in whatever order
            // the database returns them.
            ProjectSorting.PRICE,
            ProjectSorting.PRICE_INVERSED,
            ->
                return storageManager.database().query(
                    mainQuery,
                    DataType.LONG,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                    DataType.STRING,
                )
            else -> throw IllegalArgumentException(
                "Unsupported project sorting : ${ItemSorting.projectSorting()}",
            )
        }
    }

    /**
     * Returns only the _id of rows flagged is_hidden_main_project, as a single long column.
     */
    override fun resultsForHiddenProject(): DataResult =
        storageManager.database().query(
            SQLBuilder
                .create(30)
                .select("project", true, "_id")
                .from("project")
                .whereBoolean(
                    "project",
                    "is_hidden_main_project",
                    true,
                ),
            DataType.LONG,
        )

    /**
     * Returns (config_id, project_id) pairs from project_config_relationship for the given project
     * ids, each read as a long.
     */
    override fun linkedConfigurationsFor(projectIds: Set<Long>): DataResult =
        storageManager
            .database()
            .query(
                SQLBuilder
                    .create(60)
                    .select(
                        "project_config_relationship",
                        true,
                        "config_id",
                        "project_id",
                    ).from("project_config_relationship")
                    .whereIn(
                        "project_config_relationship",
                        "project_id",
                        projectIds,
                    ),
                DataType.LONG,
                DataType.LONG,
            )

    /**
     * Always excludes the hidden main project. Visibility is checked only when onlyVisible is set.
     */
    override fun allProjectIds(onlyVisible: Boolean): DataResult {
        val query =
            SQLBuilder
                .create(40)
                .select("project", true, "_id")
                .from("project")
                .whereBoolean(
                    "project",
                    "is_hidden_main_project",
                    false,
                )
        // The visibility filter is appended to the same builder, so both conditions apply
        // together.
        if (onlyVisible) {
            query.whereBoolean(
                "project",
                "is_visible",
                true,
            )
        }
        return storageManager.database().query(
            query,
            DataType.LONG,
        )
    }

    /**
     * Selects local_tag_link.taggable_id for links whose joined local_tag has the given category
     * dbValue and a name matching tagValue by LIKE. Only links whose taggable_type is the PROJECT
     * value are kept, so tags on other kinds of item are ignored. The index marks which search
     * field the rows belong to.
     */
    private fun requestForGivenTag(
        index: Int,
        tagCategory: LocalTag.ProjectTagCategory,
        tagValue: String,
    ): SQLBuilder =
        SQLBuilder
            .create(60)
            .select(
                "local_tag_link",
                true,
                "taggable_id",
            ).withIndex(index)
            .from("local_tag_link")
            .where(
                SQLBuilder
                    .JoinCondition(
                        "local_tag",
                        "_id",
                        "local_tag_link",
                        "tag_id",
                    ).whereEquals(
                        "local_tag",
                        "category",
                        tagCategory.dbValue,
                    ).whereString(
                        "local_tag",
                        "name",
                        SQLBuilder.Operator.LIKE,
                        tagValue,
                    ),
            ).whereString(
                "local_tag_link",
                "taggable_type",
                Taggable.TaggableType.PROJECT.dbValue,
            )

    /**
     * Returns projectId when a row was deleted and -1 when none matched. Capture files of type
     * USER and WHITEPAGE, plus the project photo, are gathered before the delete.
     */
    override fun deleteProject(projectId: Long): Long {
        // Stays -1 unless the delete inside the transaction reports at least one removed row.
        var deletedProjectId: Long = -1

        // Get all files attached to the project
        val configurations = DataLayer.environmentData()
        val filesToDelete = configurations.getCaptureFiles(BaseCapture.CaptureType.USER, projectId)
        filesToDelete.addAll(
            configurations.getCaptureFiles(
                BaseCapture.CaptureType.WHITEPAGE,
                projectId,
            ),
        )

        // The photo path must be read before the row is deleted, since it is stored only in
        // project_photo. An absent value adds nothing to the list.
        val result =
            storageManager.database().query(
                SQLBuilder
                    .create(30)
                    .select("project", false, "project_photo")
                    .from("project")
                    .whereLong(
                        "project",
                        "_id",
                        projectId,
                    ),
                DataType.FILE,
            )
        try {
            while (result.moveToNext()) {
                val fileOpt = result.asOptFile(0)
                if (fileOpt.isPresent) {
                    filesToDelete.add(fileOpt.get())
                }
            }
        } finally {
            result.close()
        }

        // Only the project row delete runs inside the transaction. Disk files are handled
        // afterwards, outside it.
        executeInTransaction {
            if (storageManager
                    .database()
                    .delete(
                        "project",
                        SQLBuilder.simpleCondition(
                            "project",
                            "_id",
                            projectId,
                        ),
                    ) > 0
            ) {
                deletedProjectId = projectId
            }
        }

        // Delete all files from disk
        for (file in filesToDelete) {
            // Files are removed whether or not a row was deleted, and any file that is already
            // missing is skipped.
            if (file.exists()) {
                file.delete()
            }
        }

        return deletedProjectId
    }

    /**
     * Inserts one project row and returns its new id, taken from the first element of the insert
     * result. updated_at is set to the current date in DB format.
     */
    override fun createBasicProjectInfo(
        project: Project,
        visible: Boolean,
        hiddenMainProject: Boolean,
    ): Long {
        val projectInsert = DBInsert()

        val projectInserts = ArrayList<DBInsert>(1)
        val projectInsertLists = ArrayList<DBInsertList>(1)

        projectInsert.put("updated_at", DateUtils.currentDateForDB)
        projectInsert.put("name", project.name())
        projectInsert.put(
            "environment_type",
            project.environment().type().dbValue(),
        )
        projectInsert.put("project_photo", project.photo().orNull())
        // A hidden main project is never stored as visible: visible=true with
        // hiddenMainProject=true writes false.
        projectInsert.put(
            "is_visible",
            visible && !hiddenMainProject,
        )
        projectInsert.put("is_hidden_main_project", hiddenMainProject)

        projectInserts.add(projectInsert)
        projectInsertLists.add(
            DBInsertList("project", projectInserts),
        )

        val insertIds = storageManager.database().insert(projectInsertLists)

        // The insert result is cast to Number before conversion, so the id is returned as a long.
        return (insertIds[0] as Number).toLong()
    }

    /**
     * Updates only name and project_photo on the row whose _id equals project.id(), leaving
     * environment_type and both visibility flags unchanged.
     */
    override fun updateBasicProjectInfo(project: Project) {
        val projectInserts = ArrayList<DBInsert>(1)
        val projectInsertLists = ArrayList<DBInsertList>(1)
        val projectInsert = DBInsert()

        // An absent photo is written as null, which clears any previously stored path.
        projectInsert.put("name", project.name())
        projectInsert.put("project_photo", project.photo().orNull())
        // We don't change environment type, nor do we change visibility status

        projectInserts.add(projectInsert)
        projectInsertLists.add(
            DBInsertList("project", projectInserts),
        )

        storageManager
            .database()
            .update(
                projectInsertLists,
                SQLBuilder.simpleCondition(
                    "project",
                    "_id",
                    project.id(),
                ),
            )
    }

    /**
     * Adds one project_config_relationship row per configuration id, all sent in a single insert
     * call for this project.
     */
    override fun linkConfigurationsToProject(
        projectId: Long,
        configurationIds: List<Long>,
    ) {
        // An empty list returns before any insert is issued.
        if (configurationIds.isEmpty()) return

        // Insert relation rows
        val projectConfigRelationshipInserts = ArrayList<DBInsert>(configurationIds.size)
        val projectConfigRelationshipInsertLists = ArrayList<DBInsertList>(1)
        for (configurationId in configurationIds) {
            val configId = configurationId.toLong()
            val projectInsert = DBInsert()
            projectInsert.put("project_id", projectId)
            projectInsert.put("config_id", configId)
            projectConfigRelationshipInserts.add(projectInsert)
        }
        projectConfigRelationshipInsertLists.add(
            DBInsertList(
                "project_config_relationship",
                projectConfigRelationshipInserts,
            ),
        )

        storageManager
            .database()
            .insert(projectConfigRelationshipInsertLists)
    }

    /**
     * Deletes relationship rows for projectId. An empty configurationIds list removes every link
     * of the project, while for example [3, 4] removes only the links to configurations 3 and 4.
     */
    override fun unlinkConfigurationsFromProject(
        projectId: Long,
        configurationIds: List<Long>,
    ) {
        storageManager
            .database()
            .execSQL(
                SQLBuilder
                    .create(70)
                    .delete("project_config_relationship")
                    .whereLong(
                        "project_config_relationship",
                        "project_id",
                        projectId,
                    ).apply {
                        // The IN filter is added only for a non-empty list. Without it, the delete
                        // is limited by project_id alone.
                        if (configurationIds.isNotEmpty()) {
                            this.whereIn(
                                "project_config_relationship",
                                "config_id",
                                configurationIds,
                            )
                        }
                    },
            )
    }

    /**
     * Reports this storage as persistent, unlike a storage whose data is not kept.
     */
    override fun isPersistentStorage(): Boolean = true
}
