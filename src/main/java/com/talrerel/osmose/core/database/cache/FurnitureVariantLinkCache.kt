/*
 * Stores the links between furnitures and variants and reads them back per furniture. add turns
 * each downloaded link into a one-row insert. databaseResultFor joins the links with
 * furniture_variants to return, for a set of furniture ids, each variant's details beside its
 * link. A link therefore appears in the result only if its variant row is also in the cache.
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
import com.talrerel.osmose.core.database.contracts.cache.FurnitureVariantLinksDB
import com.talrerel.osmose.core.datalayer.providers.cache.FurnitureVariantLinkProvider

/**
 * Cache for the links of furnitures to their variants, one of them the furniture's default.
 */
class FurnitureVariantLinkCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), FurnitureVariantLinkProvider {

    override fun tableName() = "furniture_variants_link"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, variant_id INTEGER, furniture_id INTEGER, is_default INTEGER)"
        )
        cacheManager.database().execSQL(FurnitureVariantLinksDB.SQL_CREATE_INDEX)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { link ->
        val insert = DBInsert()
        insert.put("_id", link.asLongOrNull("id"))
        insert.put("variant_id", link.asLongOrNull("variant_id"))
        insert.put("furniture_id", link.asLongOrNull("furniture_id"))
        // A link without is_default is stored as not the default.
        insert.put("is_default", link.asBoolOrFalse("is_default"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /** Furniture id, variant id, reference, name, position and whether it is the default. */
    override fun databaseResultFor(furnitureIds: Collection<Long>): DataResult {
        // The three select calls set the column order: the link's ids first, then the variant's
        // fields, then is_default. This order must keep matching the six types passed to query.
        val request = SQLBuilder.create(300)
            .select(tableName(), false, "furniture_id", "variant_id")
            .select("furniture_variants", false, "reference", "name", "position")
            .select(tableName(), false, "is_default")
            .from(tableName())
            .innerJoin(SQLBuilder.JoinCondition("furniture_variants", "_id", tableName(), "variant_id"))
            .whereIn(tableName(), "furniture_id", furnitureIds)
        // The inner join drops links whose variant_id has no furniture_variants row; no ORDER BY
        // is given, so rows come back in whatever order the database returns them.
        return cacheManager.database().query(
            request, DataType.LONG, DataType.LONG, DataType.STRING, DataType.STRING, DataType.LONG, DataType.BOOLEAN
        )
    }
}
