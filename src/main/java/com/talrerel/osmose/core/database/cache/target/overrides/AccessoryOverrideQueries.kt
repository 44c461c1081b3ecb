/*
 * Reads cached target overrides of one object type for a set of object ids, returning object id,
 * target id, name and guidance ordered by object id; both override caches call it with their own
 * table name.
 */
package com.talrerel.osmose.core.database.cache.target.overrides

import com.talrerel.osmose.core.database.DatabaseInterface
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.DataResult

internal fun retrieveData(
    database: DatabaseInterface,
    tableName: String,
    objectType: String,
    objectIds: Set<Long>
): DataResult {
    val query = SQLBuilder.create(200)
        .select(tableName, true, *arrayOf("object_id", "target_id", "name", "guidance"))
        .from(tableName)
        .whereString(tableName, "object_type", objectType)
        .whereIn(tableName, "object_id", objectIds)
        .orderBy(tableName, "object_id", SQLBuilder.OrderBy.ASC)

    // The four data types follow the order of the selected columns, two longs and then two
    // strings.
    return database.query(
        query,
        DBResult.DataType.LONG,
        DBResult.DataType.LONG,
        DBResult.DataType.STRING,
        DBResult.DataType.STRING
    )
}
