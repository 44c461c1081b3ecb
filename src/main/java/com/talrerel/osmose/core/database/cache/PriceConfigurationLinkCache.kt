/*
 * Stores links from a configurable, given by its type and id, to a price configuration, and finds
 * the links of many configurables in one query. create makes the table and a composite index on
 * (configurable_type, configurable_id), the pair resultsFor filters on. add maps each API element
 * to a one-row insert.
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
import com.talrerel.osmose.core.datalayer.providers.cache.PriceConfigurationLinkProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.PriceConfigurableInfo
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for the links from a configurable item (a shade, ...) to its price configurations.
 */
class PriceConfigurationLinkCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), PriceConfigurationLinkProvider {

    override fun tableName() = "price_configuration_links"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY," +
                "price_configuration_id INTEGER," +
                "configurable_type TEXT," +
                "configurable_id INTEGER" +
                ")"
        )
        cacheManager.database().execSQL(
            "CREATE INDEX ${tableName()}_configurable_idx ON ${tableName()}(configurable_type, configurable_id)"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { link ->
        val insert = DBInsert()
        insert.put("_id", link.asLongOrNull("id"))
        insert.put("price_configuration_id", link.asLongOrNull("price_configuration_id"))
        insert.put("configurable_type", link.asStringOrNull("configurable_type"))
        insert.put("configurable_id", link.asLongOrNull("configurable_id"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Rows of (configurable id, price configuration id) for the given configurables, each
     * matched on its type and id.
     */
    override fun resultsFor(configurablesInfo: List<PriceConfigurableInfo>): DataResult {
        val request = SQLBuilder.create(300)
            .select(tableName(), false, "configurable_id", "price_configuration_id")
            .from(tableName())
        if (configurablesInfo.isEmpty()) {
            // An empty list gives no conditions to join, so the filter falls back to _id compared
            // with null rather than leaving the query unfiltered.
            request.whereLong(tableName(), "_id", null)
        } else {
            // Configurables are grouped by type so each type needs only one condition: its type
            // value and id IN its ids, with all such conditions joined by whereAny. For example,
            // type A with ids 1 and 2 plus type B with id 5 give (A, id in 1, 2) or (B, id in 5).
            request.whereAny(configurablesInfo.groupBy { it.type() }.map { (type, infos) ->
                SQLBuilder.simpleConditions(
                    SQLBuilder.simpleCondition(tableName(), "configurable_type", type.serverValue()),
                    SQLBuilder.simpleIn(tableName(), "configurable_id", infos.map { it.id() })
                )
            })
        }
        // Ordering by the link's _id keeps the rows of a configurable with several price
        // configurations in id order.
        request.orderBy(tableName(), "_id", SQLBuilder.OrderBy.ASC)
        // Columns come back as configurable id, then price configuration id, both LONG, and not
        // the link's own _id.
        return cacheManager.database().query(request, DataType.LONG, DataType.LONG)
    }
}
