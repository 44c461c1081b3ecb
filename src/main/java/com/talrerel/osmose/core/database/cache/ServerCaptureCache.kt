/*
 * Stores server captures with their camera values and reads them back filtered by id or category,
 * sorted by name or position. The private COLUMNS list drives every step: create derives the
 * column types from it, add picks each column's reader from it, and resultsFor selects its names
 * and passes its DataTypes to query. One edit to COLUMNS therefore changes the schema, the insert
 * and the result layout together. The data layer type is fixed to SERVER_CAPTURES.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.base.Optional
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
import com.talrerel.osmose.core.datalayer.providers.cache.ServerCaptureProvider
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the server captures (photos of rooms with their camera), in the column order
 * ServerCaptureData reads them; the category is the one the capture is listed in.
 */
class ServerCaptureCache(cacheManager: CacheManager) :
    _BaseCache(cacheManager, DataLayer.DataLayerType.SERVER_CAPTURES), ServerCaptureProvider {

    override fun tableName() = "server_captures"

    override fun create() {
        // _id is declared by hand, so drop(1) skips it. Each other column maps STRING to TEXT,
        // LONG to INTEGER and anything else to REAL; for example, focal_length, a BIG_DECIMAL,
        // becomes REAL.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE," +
                COLUMNS.drop(1).joinToString(",") { "${it.first} ${if (it.second == DataType.STRING) "TEXT" else if (it.second == DataType.LONG) "INTEGER" else "REAL"}" } + ")"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { capture ->
        val insert = DBInsert()
        // The element key is id while the column is _id, which is why _id is set apart from the
        // loop.
        insert.put("_id", capture.asLongOrNull("id"))
        for ((column, type) in COLUMNS.drop(1)) {
            when (type) {
                DataType.LONG -> insert.put(column, capture.asLongOrNull(column))
                // BIG_DECIMAL columns are read as doubles, matching their REAL storage.
                DataType.BIG_DECIMAL -> insert.put(column, capture.asDoubleOrNull(column))
                else -> insert.put(column, capture.asStringOrNull(column))
            }
        }
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    override fun resultsFor(serverCaptureId: Optional<Long>, categoryIds: Optional<Set<Long>>, sorting: SortingOrder): DataResult {
        val request = SQLBuilder.create(400)
            .select(tableName(), false, *COLUMNS.map { it.first }.toTypedArray())
            .from(tableName())
        if (serverCaptureId.isPresent) {
            request.whereLong(tableName(), "_id", serverCaptureId.get())
        }
        // The capture id and the category set narrow the result together when both are present; an
        // absent one adds no condition.
        if (categoryIds.isPresent) {
            request.whereIn(tableName(), "category_id", categoryIds.get())
        }
        // Any sorting order other than NAME_DSC and POSITION falls back to name ascending.
        when (sorting) {
            SortingOrder.NAME_DSC -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.DESC)
            SortingOrder.POSITION -> request.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
            else -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.ASC)
        }
        return cacheManager.database().query(request, *COLUMNS.map { it.second }.toTypedArray())
    }

    companion object {
        /**
         * This gives the row layout of every result: 0 _id, 1 name, 2 description, 3 catalog_id, 4
         * to 12 the nine camera values, 13 position, 14 category_id.
         */
        private val COLUMNS: List<kotlin.Pair<String, DataType>> = listOf(
            "_id" to DataType.LONG,
            "name" to DataType.STRING,
            "description" to DataType.STRING,
            "catalog_id" to DataType.LONG,
        ) + listOf(
            "focal_length", "sensor_height", "position_x", "position_y", "position_z",
            "rotation_w", "rotation_x", "rotation_y", "rotation_z"
        ).map { it to DataType.BIG_DECIMAL } + listOf(
            "position" to DataType.LONG,
            "category_id" to DataType.LONG,
        )
    }
}
