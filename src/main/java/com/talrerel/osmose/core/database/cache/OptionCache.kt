/*
 * Stores the options of option items in a table generated from COLUMNS, and reads back all options
 * of a set of option items. COLUMNS drives create, add and resultsFor alike, so a column added or
 * moved there changes the table, the inserted values and the read positions together. OptionData's
 * reads depend on that order, which runs from _id at 0 to url at 18.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.OptionDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.OptionProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the options of the option items: the parameters an option matches on, then its
 * price, ecotax, reference, name and url, in the column order OptionData reads them.
 */
class OptionCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), OptionProvider {

    override fun tableName() = "options"

    override fun create() {
        // Every column comes from COLUMNS, _id included, each with the SQL type sqlType gives.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (" + COLUMNS.joinToString(",") { "${it.first} ${sqlType(it.second)}" } + ")"
        )
        cacheManager.database().execSQL(OptionDB.SQL_CREATE_INDEX_1)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { option ->
        val insert = DBInsert()
        // _id is taken from the item's id field, so the loop skips the first COLUMNS entry and
        // reads every other entry under its own name.
        insert.put("_id", option.asLongOrNull("id"))
        for ((column, type) in COLUMNS.drop(1)) {
            when (type) {
                DataType.LONG -> insert.put(column, option.asLongOrNull(column))
                // DOUBLE parameters and BIG_DECIMAL amounts are both read as doubles, null when
                // absent; string parameters and text fields also stay null when absent.
                DataType.DOUBLE, DataType.BIG_DECIMAL -> insert.put(column, option.asDoubleOrNull(column))
                else -> insert.put(column, option.asStringOrNull(column))
            }
        }
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Filters on option_item_id with no ORDER BY and returns all 19 columns, typed as declared in
     * COLUMNS.
     */
    override fun resultsFor(optionItemIds: Collection<Long>): DataResult = cacheManager.database().query(
        SQLBuilder.create(300)
            .select(tableName(), false, *COLUMNS.map { it.first }.toTypedArray())
            .from(tableName())
            .whereIn(tableName(), "option_item_id", optionItemIds),
        *COLUMNS.map { it.second }.toTypedArray()
    )

    /**
     * Decimal columns get NUMERIC here, where FurnitureCache uses REAL; LONG gets INTEGER and
     * everything else TEXT.
     */
    private fun sqlType(type: DataType) = when (type) {
        DataType.LONG -> "INTEGER"
        DataType.DOUBLE, DataType.BIG_DECIMAL -> "NUMERIC"
        else -> "TEXT"
    }

    companion object {
        /**
         * string_1 to string_5 and number_1 to number_5 take positions 4 to 13, between
         * shade_references and price.
         */
        private val COLUMNS: List<kotlin.Pair<String, DataType>> = listOf(
            "_id" to DataType.LONG,
            "option_item_id" to DataType.LONG,
            "variant_reference" to DataType.STRING,
            "shade_references" to DataType.STRING,
            "string_1" to DataType.STRING,
            "string_2" to DataType.STRING,
            "string_3" to DataType.STRING,
            "string_4" to DataType.STRING,
            "string_5" to DataType.STRING,
            "number_1" to DataType.DOUBLE,
            "number_2" to DataType.DOUBLE,
            "number_3" to DataType.DOUBLE,
            "number_4" to DataType.DOUBLE,
            "number_5" to DataType.DOUBLE,
            "price" to DataType.BIG_DECIMAL,
            "ecotax" to DataType.BIG_DECIMAL,
            "reference" to DataType.STRING,
            "name" to DataType.STRING,
            "url" to DataType.STRING,
        )
    }
}
