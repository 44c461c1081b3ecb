/*
 * Holds a target table name and the list of rows for it.
 */
package com.talrerel.osmose.core.database.utils

class DBInsertList(
    @get:JvmName("tableName") val tableName: String,
    @get:JvmName("contentValuesList") val contentValuesList: List<DBInsert>
)
