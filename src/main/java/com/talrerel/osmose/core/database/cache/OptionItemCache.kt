/*
 * Keeps option item rows in SQLite and reads back those of one link type whose item reference or
 * category name is among the ones asked for. add turns each API element into a one-row insert for
 * option_items. create must run before add or resultsFor; it makes the table and then the index
 * from OptionItemDB. The four columns chosen in resultsFor are the ones the four DataTypes passed
 * to query describe, so the two lists must change together.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.cache.OptionItemDB
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.cached.OptionItemData
import com.talrerel.osmose.core.datalayer.providers.cache.OptionItemProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the option items: which item (by its reference or its category) of a kind has
 * options, optionally only when linked to a given furniture.
 */
class OptionItemCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), OptionItemProvider {

    override fun tableName() = "option_items"

    override fun create() {
        // _id has no ON CONFLICT clause, so a second row with the same id follows SQLite's default
        // ABORT unless the insert names its own conflict handling.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY," +
                "link_type TEXT," +
                "item_reference TEXT," +
                "category_name TEXT," +
                "furniture_reference TEXT" +
                ")"
        )
        // Runs after the table creation, since an index cannot be built on a table that does not
        // exist yet.
        cacheManager.database().execSQL(OptionItemDB.SQL_CREATE_INDEX_1)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { item ->
        val insert = DBInsert()
        // A missing id puts null into an INTEGER PRIMARY KEY column, and SQLite then assigns the
        // next rowid itself.
        insert.put("_id", item.asLongOrNull("id"))
        insert.put("link_type", item.asStringOrNull("link_type"))
        insert.put("item_reference", item.asStringOrNull("item_reference"))
        insert.put("category_name", item.asStringOrNull("category_name"))
        insert.put("furniture_reference", item.asStringOrNull("furniture_reference"))
        // One element gives one insert, and map keeps the order in which content emits them.
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Rows of (option item id, item reference, category name, linked furniture reference) of the
     * link type whose item reference or category is one of the given ones.
     */
    override fun resultsFor(
        linkType: OptionItemData.OptionLinkType,
        references: Collection<String>,
        categories: Collection<String>
    ): DataResult {
        val request = SQLBuilder.create(300)
            .select(tableName(), false, "_id", "item_reference", "category_name", "furniture_reference")
            .from(tableName())
            .whereString(tableName(), "link_type", linkType.dbValue())
        // Each non-empty collection adds one IN condition, and whereAny joins them so a row
        // matches either one. For example, references [A, B] with no categories filter only on
        // item_reference IN (A, B).
        val matches = ArrayList<SQLBuilder.Condition>()
        if (references.isNotEmpty()) matches.add(SQLBuilder.inStrings(tableName(), "item_reference", references))
        if (categories.isNotEmpty()) matches.add(SQLBuilder.inStrings(tableName(), "category_name", categories))
        // With both collections empty there is nothing to join, so the filter falls back to _id
        // compared with null instead of leaving link_type as the only condition.
        if (matches.isEmpty()) request.whereLong(tableName(), "_id", null) else request.whereAny(matches)
        // Ordering by _id gives the rows in id order on every call.
        request.orderBy(tableName(), "_id", SQLBuilder.OrderBy.ASC)
        return cacheManager.database().query(request, DataType.LONG, DataType.STRING, DataType.STRING, DataType.STRING)
    }
}
