/*
 * Stores each downloaded Ecolix configuration matching as one row keyed by its server id, holding
 * the furniture id, theme id and reference it links. create builds the table and its index,
 * emptyInternal empties or drops it, and add turns each item of the stream into a one-row insert
 * list. No query is defined here; FurnitureCache reads the table by name to find furnitures with
 * no matching.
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
import com.talrerel.osmose.core.database.contracts.cache.EcolixConfigurationMatchingDB

/**
 * Cache for the Ecolix configuration matchings: which furniture and theme an Ecolix configuration
 * stands for.
 */
class EcolixConfigurationMatchingCache(cacheManager: CacheManager) : _BaseCache(cacheManager, null) {

    override fun tableName() = "ecolix_configuration_matching"

    override fun create() {
        // ON CONFLICT REPLACE on _id makes a matching downloaded again with the same id replace
        // the stored row instead of failing the insert.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, furniture_id INTEGER, theme_id INTEGER, reference TEXT)"
        )
        cacheManager.database().execSQL(EcolixConfigurationMatchingDB.SQL_CREATE_INDEX)
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { matching ->
        val insert = DBInsert()
        insert.put("_id", matching.asLongOrNull("id"))
        insert.put("furniture_id", matching.asLongOrNull("furniture_id"))
        insert.put("theme_id", matching.asLongOrNull("theme_id"))
        insert.put("reference", matching.asStringOrNull("reference"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()
}
