/*
 * Keeps a small id-to-name table of collections filled from server content, with resultFor reading
 * chosen ids back as (_id, name) rows. Because _id is ON CONFLICT REPLACE, a collection sent again
 * overwrites its row. deleteUnusedCollections prunes against the furnitures table.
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
import com.talrerel.osmose.core.datalayer.providers.cache.CollectionProvider

/**
 * Cache for the collections furnitures belong to (id and name).
 */
class CollectionCache(cacheManager: CacheManager) :
    _BaseCache(cacheManager, DataLayer.DataLayerType.COLLECTIONS), CollectionProvider {

    override fun tableName() = "collections"

    override fun create() {
        cacheManager.database().execSQL("CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, name TEXT)")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { collection ->
        val insert = DBInsert()
        insert.put("_id", collection.asLongOrNull("id"))
        // Unlike the other columns, the name is read through the OrEmpty variant rather than a
        // nullable reader.
        insert.put("name", collection.asStringOrEmpty("name"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Rows come back in no set order, since the request adds no ORDER BY.
     */
    override fun resultFor(collectionIds: Collection<Long>): DataResult = cacheManager.database().query(
        SQLBuilder.create(200).select(tableName(), false, "_id", "name").from(tableName())
            .whereIn(tableName(), "_id", collectionIds),
        DataType.LONG, DataType.STRING
    )

    /** Drops the collections no furniture belongs to. */
    override fun deleteUnusedCollections() {
        // The result depends on furnitures.collection_id being filled. Run before furnitures are
        // cached, this would delete every collection.
        cacheManager.database().execSQL(
            "DELETE FROM ${tableName()} WHERE NOT EXISTS (SELECT 1 FROM furnitures f WHERE f.collection_id = ${tableName()}._id)"
        )
    }
}
