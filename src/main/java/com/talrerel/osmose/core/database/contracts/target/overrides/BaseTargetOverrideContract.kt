/*
 * Both functions take only a table name, so every override table built through them shares one
 * column layout and one index.
 */
package com.talrerel.osmose.core.database.contracts.target.overrides

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

/**
 * Common table creation and index SQL for target override tables.
 */
object BaseTargetOverrideContract {
    /**
     * object_id, object_type and target_id reject nulls, while name and guidance are optional.
     */
    fun createEntries(tableName: String): String = "CREATE TABLE $tableName " +
            "(" +
            "_id INTEGER PRIMARY KEY," +
            "object_id INTEGER NOT NULL," +
            "object_type TEXT NOT NULL," +
            "target_id INTEGER NOT NULL," +
            "name TEXT," +
            "guidance TEXT " +
            ")"

    /**
     * object_type leads this composite index, so it can also serve lookups by type alone.
     */
    fun createIndex(tableName: String) = ContractHelper.createIndex(
            tableName,
            SQLBuilder.OrderBy.ASC,
            "object_type",
            "object_id"
    )
}
