/*
 * Keeps a one-row cache_state table (row _id 1) and an in-memory copy of that row. currentDbState
 * reads the row once and then serves later calls from memory. create and clear drop the copy
 * before changing the table, so the next read goes back to the database. setDownloadSizes writes
 * through setDBState, which patches the copy and then updates or inserts the row.
 */
package com.talrerel.osmose.core.cache.factory

import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.DatabaseInterface
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.model.objects.server.CurrentDBState

/** Holds the current database state, wether it was fully downloaded, or is in an inconsistent state. */
internal object DBStateManager {

    /**
     * Null means not loaded yet. create and clear set it back to null, and setDBState only patches
     * it once it has been loaded.
     */
    private var cachedDatabaseState: CurrentDBState? = null

    fun currentDbState(database: DatabaseInterface): CurrentDBState {
        cachedDatabaseState?.let {
            return it
        }

        // The query reads the four columns of row _id 1 in this order. The types passed to query
        // and the indexes 0 to 3 below must follow the same order.
        val sql = SQLBuilder.create(/* capacity = */30)
            .select("cache_state", false, "is_api_download_finished", "is_post_process_finished", "last_json_size", "last_estimated_document_size")
            .from("cache_state")
            .whereLong("cache_state", "_id", 1L)

        // use closes the result even on the early return inside the block.
        database.query(sql,  DBResult.DataType.BOOLEAN, DBResult.DataType.BOOLEAN, DBResult.DataType.LONG, DBResult.DataType.LONG).use {
            val state = CurrentDBState()
            // When no row exists yet, a default CurrentDBState is still cached and returned. Later
            // writes patch that same object, and only create or clear drop it.
            if (it.moveToNext()) {
                state.isApiDownloadFinished = it.asBoolOrFalse(0)
                state.isPostProcessFinished = it.asBoolOrFalse(1)
                state.lastJsonSize = it.asLongOrZero(2)
                state.lastEstimatedDocumentSize = it.asLongOrZero(3)
            }
            cachedDatabaseState = state
            return state
        }
    }

    fun create(database: DatabaseInterface) {
        // Reset first so that a state read before the table existed is not served afterwards.
        cachedDatabaseState = null
        database.execSQL(
            "CREATE TABLE cache_state (_id INTEGER PRIMARY KEY," +
                "is_api_download_finished BOOLEAN," +
                "is_post_process_finished BOOLEAN," +
                "last_json_size INTEGER," +
                "last_estimated_document_size INTEGER" +
                " )"
        )
    }

    /**
     * The memory copy is reset whether or not the table is dropped, so the next currentDbState
     * rereads it.
     */
    fun clear(database: DatabaseInterface, dropTable: Boolean = false) {
        cachedDatabaseState = null
        DBUtils.emptyTable(database, "cache_state", dropTable)
    }

    /**
     * Only the two size columns are written here. The stored finished flags are not passed, so an
     * update leaves them as they are.
     */
    fun setDownloadSizes(database: DatabaseInterface, jsonSize: Long, documentsEstimatedSize: Long) {
        setDBState(database, lastJsonSize = jsonSize, lastEstimatedDocumentSize = documentsEstimatedSize)
    }

    /** Writes the given non-null values to the single state row (and the cached state), creating the row if needed. */
    private fun setDBState(
        database: DatabaseInterface,
        isApiDownloadFinished: Boolean? = null,
        isPostProcessedFinished: Boolean? = null,
        lastJsonSize: Long? = null,
        lastEstimatedDocumentSize: Long? = null
    ) {
        // This query only checks whether row _id 1 exists, which decides between an update and an
        // insert.
        database.query(
            SQLBuilder.create(/* capacity = */50)
            .select("cache_state", true, "_id")
            .from("cache_state")
            .whereLong("cache_state", "_id", 1L))
            .use { cursor ->
                val insert = DBInsert()
                // Each non-null argument goes into both the memory copy and the insert. Null
                // arguments are left out. For example, setDownloadSizes(db, 1200, 5000) puts only
                // last_json_size=1200 and last_estimated_document_size=5000.
                if (isApiDownloadFinished != null) {
                    cachedDatabaseState?.isApiDownloadFinished = isApiDownloadFinished
                    insert.put("is_api_download_finished", isApiDownloadFinished)
                }
                if (isPostProcessedFinished != null) {
                    cachedDatabaseState?.isPostProcessFinished = isPostProcessedFinished
                    insert.put("is_post_process_finished", isPostProcessedFinished)
                }
                if (lastJsonSize != null) {
                    cachedDatabaseState?.lastJsonSize = lastJsonSize
                    insert.put("last_json_size", lastJsonSize)
                }
                if (lastEstimatedDocumentSize != null) {
                    cachedDatabaseState?.lastEstimatedDocumentSize = lastEstimatedDocumentSize
                    insert.put("last_estimated_document_size", lastEstimatedDocumentSize)
                }

                // When the row exists, only the columns put above are changed, through an update
                // limited to _id 1.
                if (cursor.moveToNext()) {
                    // Row already exists, we modify it
                    val insertList = DBInsertList("cache_state", Lists.newArrayList(insert))

                    database.update(Lists.newArrayList(insertList), SQLBuilder.simpleCondition("cache_state", "_id", 1L))
                } else {
                    // First time we update the row, we create it
                    database.insert("cache_state", insert)
                }
            }
    }
}
