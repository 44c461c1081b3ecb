/*
 * Stores downloaded furniture variants, one row per variant keyed by its server id, through the
 * same create, emptyInternal and add steps as the other caches. It defines no query, and it passes
 * FURNITURE_VARIANT_LINKS as its data layer type instead of taking one from the caller.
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

/**
 * Cache for the furniture variants (reference, name, position); FurnitureVariantLinkCache joins
 * them to their furnitures.
 */
class FurnitureVariantCache(cacheManager: CacheManager) : _BaseCache(cacheManager, DataLayer.DataLayerType.FURNITURE_VARIANT_LINKS) {

    override fun tableName() = "furniture_variants"

    override fun create() {
        // A variant downloaded again with the same id replaces its row; no index is created, since
        // FurnitureVariantLinkCache joins on _id.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, reference TEXT, name TEXT, position INTEGER)"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { variant ->
        val insert = DBInsert()
        insert.put("_id", variant.asLongOrNull("id"))
        // A missing reference or name is stored as an empty string and a missing position as 0, so
        // only _id can be null.
        insert.put("reference", variant.asStringOrEmpty("reference"))
        insert.put("name", variant.asStringOrEmpty("name"))
        insert.put("position", variant.asLongOrZero("position"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()
}
