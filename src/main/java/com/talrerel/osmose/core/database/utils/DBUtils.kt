/*
 * Database cleanup helpers for wiping a table or deleting rows whose _id appears in the results of
 * selection queries. Ids are gathered into a set, then deleted in chunks.
 */
package com.talrerel.osmose.core.database.utils

import com.google.common.collect.Lists
import com.google.common.collect.Sets
import com.talrerel.osmose.core.database.DatabaseInterface
import com.talrerel.osmose.core.utils.ObjectUtils
import com.talrerel.osmose.core.tools.interfaces.Action1

object DBUtils {
    /**
     * drop=true removes the table itself; otherwise every row is deleted with a null where clause
     * and the table stays.
     */
    fun emptyTable(database: DatabaseInterface, tableName: String, drop: Boolean) {
        if (drop) {
            database.execSQL("DROP TABLE IF EXISTS $tableName")
        } else {
            database.delete(tableName, null)
        }
    }

    /**
     * Deletes from [targetTable] the rows whose _id is selected by one of the [sqls] requests.
     */
    fun deleteFromRequest(database: DatabaseInterface, targetTable: String, vararg sqls: SQLBuilder) {
        // A set, so an id returned by several requests is deleted once.
        val toDelete = Sets.newHashSet<Long>()
        for (request in sqls) {
            val result = database.query(request, DBResult.DataType.LONG)
            // A read failure stops reading this request but keeps its earlier ids, and the result
            // is closed either way.
            try {
                while (result.moveToNext()) {
                    toDelete.add(result.asLongOrZero(0))
                }
            } catch (e: Exception) {
                // ignored: the ids read so far are kept
            } finally {
                result.close()
            }
            // Runs the same request again through fetchIds, adding into the same set, so repeated
            // ids collapse.
            fetchIds(database, request, toDelete)
        }
        if (toDelete.isNotEmpty()) {
            println("Database cleaning : deleting ${toDelete.size} items from $targetTable")
            // At most 50000 ids go into each delete, e.g. 120000 ids give three deletes of 50000,
            // 50000 and 20000.
            ObjectUtils.forEachChunk(Lists.newArrayList<Long>(toDelete), 50000, Action1<List<Long>> { idList ->
                database.delete(targetTable, SQLBuilder.simpleIn(targetTable, "_id", idList))
            })
        }
    }

    private fun fetchIds(database: DatabaseInterface, sql: SQLBuilder, output: MutableSet<Long>) {
        val result = database.query(sql, DBResult.DataType.LONG)
        try {
            while (result.moveToNext()) {
                output.add(result.asLongOrZero(0))
            }
        } catch (e: Exception) {
            // ignored: the ids read so far are kept
        } finally {
            result.close()
        }
    }
}
