/*
 * Caches zone overrides of accessories in the accessory_zone table, working like the location
 * override cache except that target_id comes from the item's zone_id. create must run before rows
 * are added or read. add maps each API content item to a list holding at most one row, and
 * databaseResultFor reads rows back through the shared retrieveData query. The column names
 * written here must stay the ones that query selects and filters on.
 */
package com.talrerel.osmose.core.database.cache.target.overrides

import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.cache._BaseCache
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.contracts.target.overrides.BaseTargetOverrideContract
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.ZoneOverrideProvider
import com.talrerel.osmose.core.model.enums.TargetOverrideType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Handles the cache for Zone Overrides of Addables (Accessories).
 */
class ZoneOverrideCache
/**
 * Constructor.
 *
 * @param cacheManager [CacheManager].
 * @param dataLayer [DataLayer.DataLayerType].
 */(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) :
    _BaseCache(cacheManager, dataLayer),
    ZoneOverrideProvider {
    /**
     * Creates the needed tables for the Zone Overrides cache.
     */
    override fun create() {
        database.execSQL(BaseTargetOverrideContract.createEntries(tableName()))
        database.execSQL(BaseTargetOverrideContract.createIndex(tableName()))
    }

    /**
     * Clears the cache of its data.
     *
     * @param deleteTable True if the table itself should be deleted.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        // This literal must stay equal to tableName(); if one changes and the other does not,
        // emptying hits a different table than the one created.
        DBUtils.emptyTable(database, "accessory_zone", deleteTable)
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map<DBInsertList> { zoneOverride ->
            val insert = DBInsert()
            val zoneValues: MutableList<DBInsert> = mutableListOf()
            val translations = zoneOverride.translations()
            // An override with an unknown modelable type yields no rows
            val objectType = try {
                TargetOverrideType.safeFromValue(
                    zoneOverride.asStringOrNull("modelable_type")
                )
            } catch (e: IllegalArgumentException) {
                return@map DBInsertList("accessory_zone", emptyList())
            }
            // _id takes the override's own id, separate from object_id, which comes from
            // modelable_id.
            insert.put("_id", zoneOverride.asLongOrNull("id"))
            insert.put(
                "object_id",
                zoneOverride.asLongOrNull("modelable_id")
            )
            insert.put("object_type", objectType)
            // Example: modelable_id 42 with zone_id 3 stores object_id 42 and target_id 3.
            insert.put(
                "target_id",
                zoneOverride.asLongOrNull("zone_id")
            )
            insert.put("name", translations.asStringOrNull("name"))
            insert.put(
                "guidance",
                translations.asStringOrNull("guidance")
            )
            zoneValues.add(insert)

            // Each emitted list names accessory_zone, the same table as tableName().
            return@map DBInsertList("accessory_zone", zoneValues)
        }

    /**
     * Defines the foreign keys of the cache's table.
     *
     * @return Foreign Keys.
     */
    override fun linkedTables(): List<Pair<String, String>> {
        return Lists.newArrayList()
    }

    // ==========================
    // Change me when customizing
    // ==========================
    override fun tableName(): String = "accessory_zone"

    override fun databaseResultFor(
        targetType: String,
        targetIds: Set<Long>
    ): DataResult {
        // targetType filters object_type and targetIds filter object_id; rows come back ordered by
        // object_id ascending, as retrieveData requests.
        return retrieveData(database, "accessory_zone", targetType, targetIds)
    }
}
