/*
 * Loads assembly locations for modifiable items, and male locations for accessories, from cached
 * queries. fill builds a DataRequest parameter set and hands it to DataRequest.execute. The set
 * holds the count cache, two query callbacks, a row mapper and the column readers for ids.
 * fillMaleLocations groups the accessories that have no male locations yet by fileable id, runs
 * one query, and attaches each result row to every accessory in its group. invalidate clears the
 * count cache together with the base layer.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.utils.DataRequest
import com.talrerel.osmose.core.tools.interfaces.BiFunction
import com.talrerel.osmose.core.tools.interfaces.Func1
import com.talrerel.osmose.core.utils.functions.TriFunction
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyMaleLocation
import com.talrerel.osmose.core.model.objects.server.AssemblyTags
import com.talrerel.osmose.core.model.objects.server.Catalog

class AssemblyLocationData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Bounded cache of Long to maps of Long to Long; Guava evicts entries once more than 50 are
     * held. fill passes it to DataRequest.
     */
    private val cachedCountByLocation: Cache<Long, Map<Long, Long>> = CacheBuilder.newBuilder().maximumSize(50).build()

    override fun invalidate() {
        super.invalidate()
        // Cleared along with the base layer so that no counts built from earlier data survive an
        // invalidation.
        cachedCountByLocation.invalidateAll()
    }

    fun fill(
            accessorizables: Collection<Modifiable>,
            associatedCatalog: Catalog) {
        // One temp data object serves every row mapped in this request; extractLocation overwrites
        // all of its fields for each row before building an AssemblyLocation from it.
        val data = AssemblyLocation.LocationTempData()

        val params = DataRequest.DataRequestParams()
        params.cache = cachedCountByLocation
        params.modifiables = accessorizables
        params.catalog = associatedCatalog
        params.modifiableType = Modifiable.ModifiableType.ACCESSORIES

        // Takes a fileable type, fileable ids and assembly ids, and orders the results by the
        // catalog's assembly location sorting.
        params.fileablesQuery =
                TriFunction { type: String, fileableIds: Collection<*>, assemblyIds: Collection<*> ->
                    dataLayer.cached.assemblyLocationQuery()
                            .assemblyLocationsOfFileables(
                                    type,
                                    fileableIds,
                                    assemblyIds,
                                    associatedCatalog.sorting().assemblyLocations
                            )
                }
        params.idsQuery = Func1 { it -> dataLayer.cached.assemblyLocationQuery().assemblyLocationsByIds(it) }
        params.rowMapper = BiFunction { result, catalog -> extractLocation(result, catalog, data) }
        // For each row, column 19 is read as the secondary id and column 18 as the fileable id.
        params.secondaryIdOf = Func1 { r -> r.asLongOrZero(19) }
        params.fileableIdOf = Func1 { r -> r.asLongOrZero(18) }

        DataRequest.execute(params)
    }

    fun fillMaleLocations(accessories: Collection<Accessory>) {
        val accessoryById = Maps.newHashMapWithExpectedSize<Long, MutableList<Accessory>>(accessories.size)
        for (accessory in accessories) {
            // Accessories that already hold male locations are left alone, so a second call adds
            // no duplicates to them.
            if (accessory.maleLocations.isNotEmpty()) {
                continue
            }
            // Accessories with the same fileable id share one list, so each id appears once in the
            // query and its rows reach every accessory in the group.
            val id: Long = accessory.fileableInfo.second.toLong()
            val list = accessoryById[id] ?: Lists.newArrayList<Accessory>().also { accessoryById[id] = it }
            list.add(accessory)
        }
        // If every accessory already has male locations, return without running a query.
        if (accessoryById.isEmpty()) {
            return
        }
        val result = dataLayer.cached.assemblyLocationQuery()
                .rowsOfFileable("accessory", accessoryById.keys)
        try {
            // Iterate on Location "AssemblyLocation" <-> Accessory
            while (result.moveToNext()) {
                val fileableId: Long = result.asLongOrZero(2)
                // A row whose fileable id matches no grouped accessory is skipped.
                val list = accessoryById[fileableId] ?: continue
                // Column 0 holds the location id and column 1 its tag string.
                val maleLocation = AssemblyMaleLocation(
                        result.asLongOrZero(0),
                        AssemblyTags.tagsFromString(
                                result.asStringOrEmpty(1)
                        )
                )
                // The same AssemblyMaleLocation instance is added to every accessory in the group.
                for (accessory in list)
                    accessory.maleLocations.add(maleLocation)
            }
        } finally {
            // Closed in finally so the result is released even when building a row throws.
            result.close()
        }
    }

    companion object {
        /**
         * Copies column 0 and columns 2 through 17 of the current row into the shared temp data,
         * skipping column 1. It then sets the catalog and builds an AssemblyLocation from the temp
         * data. Because the temp data is reused, its fields hold only the latest row once mapping
         * moves on.
         */
        private fun extractLocation(
                dataResult: DataResult, catalog: Catalog,
                data: AssemblyLocation.LocationTempData) =
                data.run {
                    id = dataResult.asLongOrZero(0)
                    name = dataResult.asStringOrEmpty(2)
                    guidance = dataResult.asOptString(3)
                    zonesGuidance = dataResult.asOptString(4)
                    locationTab = dataResult.asOptString(5)
                    zonesTab = dataResult.asOptString(6)
                    internalId = dataResult.asStringOrEmpty(7)
                    tags = AssemblyTags.tagsFromString(dataResult.asStringOrEmpty(8))
                    position = dataResult.asLongOrZero(9)
                    overridable = dataResult.asBoolOrFalse(10)
                    filterable = dataResult.asBoolOrFalse(11)
                    autoApplyEverywhere = dataResult.asBoolOrFalse(12)
                    autoAddOnTheme = dataResult.asBoolOrFalse(13)
                    removable = dataResult.asBoolOrFalse(14)
                    rotatable = dataResult.asBoolOrFalse(15)
                    allowParentRotation = dataResult.asBoolOrFalse(16)
                    allowShadePanel = dataResult.asBoolOrFalse(17)

                    this.catalog = catalog
                }.run { AssemblyLocation(data) }
    }
}
