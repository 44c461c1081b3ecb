/*
 * Stores datasheet values, one row per server link, each tying a product_sheet_fields row to a
 * fieldable identified by type and id. resultsFor reads the values of several fieldables of one
 * type together with each field's name. It relies on product_sheet_fields having been cached,
 * because links without a matching field are dropped by the join.
 */
package com.talrerel.osmose.core.database.cache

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
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import com.talrerel.osmose.core.database.contracts.cache.DynamicFieldLinkDB
import com.talrerel.osmose.core.datalayer.providers.cache.DynamicFieldLinkProvider
import com.talrerel.osmose.core.model.enums.fields.FieldableType

/**
 * Cache for the datasheet values of furnitures: each link gives a datasheet field (its name read
 * from product_sheet_fields) a value for one fieldable.
 */
class DynamicFieldLinkCache(cacheManager: CacheManager) :
    _BaseCache(cacheManager, DataLayer.DataLayerType.DYNAMIC_FIELD_LINKS), DynamicFieldLinkProvider {

    override fun tableName() = "dynamic_field_link"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, fieldable_type TEXT, fieldable_id INTEGER, product_sheet_field_id INTEGER, value TEXT)"
        )
        cacheManager.database().execSQL(DynamicFieldLinkDB.SQL_CREATE_INDEX_1)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { link ->
        val insert = DBInsert()
        insert.put("_id", link.asLongOrNull("id"))
        // The fieldable type is stored lowercased. resultsFor compares it with serverValue()
        // unchanged, so a match needs that value to be lowercase as well.
        insert.put("fieldable_type", link.asStringOrEmpty("fieldable_type").toLowerCase())
        insert.put("fieldable_id", link.asLongOrNull("fieldable_id"))
        insert.put("product_sheet_field_id", link.asLongOrNull("product_sheet_field_id"))
        // A missing value is stored through the OrEmpty reader rather than as a nullable column
        // read.
        insert.put("value", link.asStringOrEmpty("value"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /** Fieldable id, field name and value, in the fields' datasheet order. */
    override fun resultsFor(fieldableIds: Collection<Long>, fieldableType: FieldableType): DataResult = cacheManager.database().query(
        SQLBuilder.create(300)
            .select(tableName(), false, "fieldable_id")
            .select("product_sheet_fields", false, "name")
            .select(tableName(), false, "value")
            .from(tableName())
            .innerJoin(SQLBuilder.JoinCondition("product_sheet_fields", "_id", tableName(), "product_sheet_field_id"))
            .whereString(tableName(), "fieldable_type", fieldableType.serverValue())
            .whereIn(tableName(), "fieldable_id", fieldableIds)
            .orderBy("product_sheet_fields", "position", SQLBuilder.OrderBy.ASC),
        DataType.LONG, DataType.STRING, DataType.STRING
    )
}
