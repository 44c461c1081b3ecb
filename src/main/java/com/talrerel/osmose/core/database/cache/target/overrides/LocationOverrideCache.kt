/*
 * Caches location overrides in the accessory_location table: create builds the table and its
 * index, add turns each API content item into at most one insert row, and databaseResultFor reads
 * rows back through retrieveData. The columns written by add (object_id, object_type, target_id,
 * name, guidance) are the ones retrieveData filters on and selects, so both sides must change
 * together. The table name is written as a literal in several methods and must match tableName().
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
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.LocationOverrideProvider
import com.talrerel.osmose.core.model.enums.TargetOverrideType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Accessory Locations cache manager.
 */
class LocationOverrideCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) :
    _BaseCache(cacheManager, dataLayer),
    LocationOverrideProvider {

    override fun create() {
        // Runs the contract's table statement and then its index statement, both built from
        // tableName().
        database.execSQL(BaseTargetOverrideContract.createEntries(tableName()))
        database.execSQL(BaseTargetOverrideContract.createIndex(tableName()))
    }

    override fun emptyInternal(deleteTable: Boolean) {
        // This literal must stay equal to tableName(), or emptying targets a different table than
        // the one created.
        DBUtils.emptyTable(database, "accessory_location", deleteTable)
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> =
        content.map { locationOverride ->
            val insert = DBInsert()
            val locationValues: MutableList<DBInsert> = mutableListOf()
            // Name and guidance are read from the item's translations, not from its top level.
            val translations = locationOverride.translations()
            // An override with an unknown modelable type yields no rows
            val objectType = try {
                TargetOverrideType.safeFromValue(
                    locationOverride.asStringOrNull("modelable_type")
                )
            } catch (e: IllegalArgumentException) {
                return@map DBInsertList("accessory_location", emptyList())
            }
            // Example: modelable_id 42 and accessorization_location_id 7 give a row with object_id
            // 42 and target_id 7, which databaseResultFor with that type and the set containing 42
            // later returns.
            insert.put("_id", locationOverride.asLongOrNull("id"))
            insert.put(
                "object_id",
                locationOverride.asLongOrNull("modelable_id")
            )
            insert.put("object_type", objectType)
            insert.put(
                "target_id",
                locationOverride.asLongOrNull("accessorization_location_id")
            )
            insert.put(
                "name",
                translations.asStringOrNull("name")
            )
            insert.put(
                "guidance",
                translations.asStringOrNull("guidance")
            )
            locationValues.add(insert)

            return@map DBInsertList("accessory_location", locationValues)
        }

    /**
     * A new empty list is returned on each call, so no linked tables are declared.
     */
    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    override fun tableName(): String = "accessory_location"

    /**
     * targetType is matched against the object_type column written by add, and targetIds against
     * object_id.
     */
    override fun databaseResultFor(
        targetType: String,
        targetIds: Set<Long>
    ): DataResult =
        retrieveData(database, "accessory_location", targetType, targetIds)
}
