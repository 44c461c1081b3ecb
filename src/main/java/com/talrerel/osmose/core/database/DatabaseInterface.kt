package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.SQLBuilder

/**
 * This interface represents the way the database can interact with a CRUD engine.
 *
 */
interface DatabaseInterface {
    /**
     * Inserts data into the database.
     *
     * @param tableName Name of the table to insert into.
     * @param toInsert  Values to insert.
     * @return The number of rows inserted.
     */
    fun insert(tableName: String, toInsert: DBInsert): Long

    /**
     * Inserts data into the database.
     *
     * @param toInsert Names of the tables to insert into, and their associated values.
     * @return The number of rows inserted.
     */
    fun insert(toInsert: List<DBInsertList>): List<Long>

    /**
     * Updates database entries.
     *
     * @param toUpdate    Values to insert into the database.
     * @param whereClause Conditions under which the update has to be made.
     * @return The number of rows affected by the update.
     */
    fun update(toUpdate: List<DBInsertList>, whereClause: String): Int

    /** Updates database entries where the condition, with its values bound, holds. */
    fun update(toUpdate: List<DBInsertList>, whereClause: SQLBuilder.Condition): Int

    /**
     * Deletes entries from the database.
     *
     * @param tableName   Name of the table to delete entries from.
     * @param whereClause The where clause, or `null` to delete all entries.
     * @return The number of deleted entries.
     */
    fun delete(tableName: String, whereClause: String?): Int

    /** Deletes the entries of the table where the condition, with its values bound, holds. */
    fun delete(tableName: String, whereClause: SQLBuilder.Condition): Int

    /**
     * Executes an SQL statement.
     *
     * @param sqlStatement The statement to execute.
     */
    fun execSQL(sqlStatement: String)

    /** Executes a built statement with its values bound. */
    fun execSQL(sqlStatement: SQLBuilder)

    /**
     * Queries the database.
     *
     * @param sqlQuery  The query to execute.
     * @param dataTypes The type of the query arguments, in order of appearance.
     * @return A [DBResult] instance that wraps the query result.
     */
    fun query(sqlQuery: String, vararg dataTypes: DBResult.DataType): DBResult

    /** Queries the database with a built query, its values bound. */
    fun query(sqlQuery: SQLBuilder, vararg dataTypes: DBResult.DataType): DBResult

    /**
     * Begins a transaction.
     */
    fun beginTransaction()

    /**
     * Ends the current transaction.
     */
    fun endTransaction()

    /**
     * Tells the database the transaction was successful.
     */
    fun setTransactionSuccessful()
}
