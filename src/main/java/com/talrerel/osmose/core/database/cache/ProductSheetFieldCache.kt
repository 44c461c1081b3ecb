/*
 * Stores the fields of product sheets per catalog and reads them back sorted by position. add maps
 * each API element to a one-row insert, storing a missing position as 0. create builds the table
 * and an index on catalog_id, a column resultsFor can filter on. resultsFor selects nine columns
 * whose order must match the nine DataTypes given to query.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.base.Optional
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
import com.talrerel.osmose.core.datalayer.providers.cache.ProductSheetFieldProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the fields of the product sheets (datasheets), in the column order
 * ProductSheetFieldData reads them.
 */
class ProductSheetFieldCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), ProductSheetFieldProvider {

    override fun tableName() = "product_sheet_fields"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY," +
                "catalog_id INTEGER," +
                "field_type TEXT," +
                "name TEXT," +
                "position INTEGER," +
                "icon TEXT," +
                "units TEXT," +
                "search_type TEXT," +
                "search_name TEXT" +
                ")"
        )
        cacheManager.database().execSQL("CREATE INDEX ${tableName()}_catalog_id_idx ON ${tableName()}(catalog_id ASC)")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { field ->
        val insert = DBInsert()
        insert.put("_id", field.asLongOrNull("id"))
        insert.put("catalog_id", field.asLongOrNull("catalog_id"))
        insert.put("field_type", field.asStringOrNull("field_type"))
        insert.put("name", field.asStringOrNull("name"))
        // Unlike the text columns, position is never null: a missing value becomes 0, so such
        // fields sort first in ascending order.
        insert.put("position", field.asLongOrZero("position"))
        insert.put("icon", field.asStringOrNull("icon"))
        insert.put("units", field.asStringOrNull("units"))
        insert.put("search_type", field.asStringOrNull("search_type"))
        insert.put("search_name", field.asStringOrNull("search_name"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * An absent catalog and an empty id list filter nothing.
     */
    override fun resultsFor(catalogId: Optional<Long>, productSheetFieldIds: Collection<Long>): DataResult {
        val request = SQLBuilder.create(200)
            .select(tableName(), false, "_id", "catalog_id", "field_type", "name", "position", "icon", "units", "search_type", "search_name")
            .from(tableName())
        // The catalog and id filters apply together when both are given. For example, catalog 7
        // with ids [3, 4] returns fields 3 and 4 only if they belong to catalog 7, and giving
        // neither returns every stored field.
        if (catalogId.isPresent) {
            request.whereLong(tableName(), "catalog_id", catalogId.get())
        }
        if (productSheetFieldIds.isNotEmpty()) {
            request.whereIn(tableName(), "_id", productSheetFieldIds)
        }
        // Fields with equal position have no defined order among themselves, since SQL guarantees
        // only the ORDER BY key.
        request.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
        // By index, 0 id, 1 catalog id and 4 position are LONG, and the rest are STRING, as in the
        // select.
        return cacheManager.database().query(
            request,
            DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.LONG,
            DataType.STRING, DataType.STRING, DataType.STRING, DataType.STRING
        )
    }
}
