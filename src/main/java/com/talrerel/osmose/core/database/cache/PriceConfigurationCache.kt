/*
 * Stores price configurations, each a variable and an application text keyed by id, and reads one
 * back by id. add maps each API element to a one-row insert. resultFor selects _id, variable and
 * application in that order, matching the three DataTypes given to query.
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
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for price configurations: how a price varies (variable) and what it applies to
 * (application), read by PriceConfigurationData in that column order.
 */
class PriceConfigurationCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), PriceConfigurationProvider {

    override fun tableName() = "price_configurations"

    override fun create() {
        // _id is a plain INTEGER PRIMARY KEY with no conflict clause, so a repeated id is resolved
        // by SQLite's default or by the insert's own setting.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY, variable TEXT, application TEXT)"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { configuration ->
        val insert = DBInsert()
        // A null id lets SQLite assign the next rowid.
        insert.put("_id", configuration.asLongOrNull("id"))
        insert.put("variable", configuration.asStringOrNull("variable"))
        insert.put("application", configuration.asStringOrNull("application"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Filtering on the primary key returns zero or one row; an unknown id gives an empty result.
     */
    override fun resultFor(priceConfigurationId: Long): DataResult = cacheManager.database().query(
        SQLBuilder.create(100)
            .select(tableName(), false, "_id", "variable", "application")
            .from(tableName())
            .whereLong(tableName(), "_id", priceConfigurationId),
        DataType.LONG, DataType.STRING, DataType.STRING
    )
}
