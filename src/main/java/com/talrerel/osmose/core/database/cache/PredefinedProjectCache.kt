/*
 * Stores predefined projects, one row per API element with id, catalog, name and reference, and
 * looks one up by id through resultsFor. create must run before either call. A repeated id
 * replaces the earlier row through the primary key's ON CONFLICT REPLACE.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.PredefinedProjectProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the predefined projects: projects the catalog offers ready-made, each with its project
 * file among the documents.
 */
class PredefinedProjectCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), PredefinedProjectProvider {

    override fun tableName() = "predefined_projects"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, catalog_id INTEGER, name TEXT, reference TEXT)"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { project ->
        val insert = DBInsert()
        // A missing id stores null in the INTEGER PRIMARY KEY, so SQLite picks a fresh rowid for
        // it rather than replacing any row.
        insert.put("_id", project.asLongOrNull("id"))
        insert.put("catalog_id", project.asLongOrNull("catalog_id"))
        insert.put("name", project.asStringOrNull("name"))
        insert.put("reference", project.asStringOrNull("reference"))
        // Each element becomes its own DBInsertList of one insert, in the order content emits
        // them.
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    /**
     * A new empty list is returned on each call, so this table declares no links.
     */
    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /** Id and reference of the predefined project. */
    override fun resultsFor(predefinedProjectId: Long): DataResult = cacheManager.database().query(
        SQLBuilder.create(100).select(tableName(), false, "_id", "reference").from(tableName())
            .whereLong(tableName(), "_id", predefinedProjectId),
        DataType.LONG, DataType.STRING
    )
}
