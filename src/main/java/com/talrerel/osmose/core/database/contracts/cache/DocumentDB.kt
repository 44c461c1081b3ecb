/*
 * Defines the create-table and index SQL for the documents table and for a documents_temp table
 * with the same columns. Both create statements come from TableCreator.createEntries, so a column
 * change there reaches both tables. The main table gets four ascending indexes whose column orders
 * differ, and the temp table gets one. Each create-table statement must run before the index
 * statements for that table.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder.OrderBy

object DocumentDB {
    /**
     * Create table document command
     */
    @JvmStatic
    val SQL_CREATE_ENTRIES: String = TableCreator.createEntries("documents")

    /**
     * Index - "documents" table
     */
    @JvmStatic
    val SQL_CREATE_INDEX_1: String = ContractHelper.createIndex(
        "documents",
        OrderBy.ASC,
        "fileable_id",
        "file_type",
        "fileable_type"
    )

    /**
     * Index - "documents" table
     */
    @JvmStatic
    val SQL_CREATE_INDEX_2: String = ContractHelper.createIndex(
        "documents",
        OrderBy.ASC,
        "file_type",
        "fileable_type",
        "fileable_id"
    )

    /**
     * Index - "documents" table
     */
    @JvmStatic
    val SQL_CREATE_INDEX_3: String = ContractHelper.createIndex(
        "documents",
        OrderBy.ASC,
        "downloaded",
        "ignored"
    )

    /**
     * Index - "documents" table
     */
    @JvmStatic
    val SQL_CREATE_INDEX_4: String =
        ContractHelper.createIndex("documents", OrderBy.ASC, "internal_id", "internal_type")

    /**
     * Shared builder that keeps the real and temp tables identical in columns and uniqueness rule;
     * being internal, it can only be called from within this module.
     */
    object TableCreator {
        /**
         * Create table command for a documents table with the given name
         */
        @JvmStatic
        internal fun createEntries(tableName: String): String {
            // Every column definition ends with a comma, so the uniqueness clause on
            // internal_type, fileable_type and internal_id can follow directly. tableName is
            // interpolated as is, so it must be a valid identifier.
            return "CREATE TABLE $tableName (" +
                    "_id INTEGER PRIMARY KEY," +
                    "internal_id INTEGER," +
                    "internal_type TEXT," +
                    "url VARCHAR," +
                    "size INTEGER," +
                    "position INTEGER," +
                    "fileable_id INTEGER," +
                    "fileable_type VARCHAR," +
                    "file_type VARCHAR," +
                    "directory VARCHAR," +
                    "downloaded BOOLEAN NOT NULL," +
                    "ignored BOOLEAN NOT NULL," +
                    "last_modification DATETIME," +
                    ContractHelper.uniqueClause(
                        "internal_type",
                        "fileable_type",
                        "internal_id"
                    ) +
                    " )"
        }
    }

    /**
     * Has the same columns as documents through createEntries, but only one index, led by
     * internal_id and internal_type with last_modification last.
     */
    object DocumentTempDB {
        /**
         * Create temporary documents table command
         */
        @JvmStatic
        val SQL_CREATE_ENTRIES: String = TableCreator.createEntries("documents_temp")

        /**
         * Index - "documents_temp" table
         */
        @JvmStatic
        val SQL_CREATE_INDEX_1: String = ContractHelper.createIndex(
            "documents_temp",
            OrderBy.ASC,
            "internal_id",
            "internal_type",
            "last_modification"
        )
    }

}
