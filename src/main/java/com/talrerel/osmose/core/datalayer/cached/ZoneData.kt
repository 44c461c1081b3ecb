/*
 * Loads zones for colorable modifiable items through DataRequest with the shades modifiable type.
 * fill sets the count cache, a fileables query sorted by the catalog's zone order, an id query, a
 * row mapper, and columns 10 and 9 as the secondary and fileable ids. It then calls
 * DataRequest.execute. invalidate clears the count cache with the base layer.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.utils.DataRequest
import com.talrerel.osmose.core.tools.interfaces.BiFunction
import com.talrerel.osmose.core.tools.interfaces.Func1
import com.talrerel.osmose.core.utils.functions.TriFunction
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Zone

class ZoneData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Holds at most 50 entries; Guava evicts older ones beyond that.
     */
    private val cachedCountByZone = CacheBuilder.newBuilder().maximumSize(50L).build<Long, Map<Long, Long>>()

    override fun invalidate() {
        super.invalidate()
        // Cleared with the base layer so that no counts from earlier data remain.
        cachedCountByZone.invalidateAll()
    }

    fun fill(colorables: Collection<Modifiable>, associatedCatalog: Catalog) {
        // A single temp data object is reused for every mapped row and overwritten each time.
        val data = Zone.ZoneTempData()
        val params = DataRequest.DataRequestParams()
        params.cache = cachedCountByZone
        params.modifiables = colorables
        params.catalog = associatedCatalog
        params.modifiableType = Modifiable.ModifiableType.SHADES
        params.fileablesQuery = TriFunction { fileableType, fileableIds, dressingIds -> dataLayer.cached.zoneQuery()
                .zonesOfFileables(fileableType, fileableIds, dressingIds,
                        associatedCatalog.sorting().zones) }
        params.idsQuery = Func1 { ids -> dataLayer.cached.zoneQuery().zonesByIds(ids) }
        params.rowMapper = BiFunction { result, catalog -> extractZone(result, catalog, data) }
        params.secondaryIdOf = Func1 { it.asLongOrZero(10) }
        params.fileableIdOf = Func1 { it.asLongOrZero(9) }

        DataRequest.execute(params)
    }

    companion object {
        /**
         * Reads columns 0 to 8 into the shared temp data, parsing column 3 into material ids with
         * Zone.materialIdsFromString. It then sets the catalog and builds a Zone from the temp
         * data.
         */
        private fun extractZone(dataResult: DataResult, catalog: Catalog, data: Zone.ZoneTempData) =
                (data.also {
                    it.id = dataResult.asLongOrZero(0)
                    it.name = dataResult.asStringOrEmpty(1)
                    it.guidance = dataResult.asOptString(2)
                    it.materialIds = Zone.materialIdsFromString(dataResult.asStringOrEmpty(3))
                    it.position = dataResult.asLongOrZero(4)
                    it.overridable = dataResult.asBoolOrFalse(5)
                    it.filterable = dataResult.asBoolOrFalse(6)
                    it.autoApplyEverywhere = dataResult.asBoolOrFalse(7)
                    it.autoAddOnTheme = dataResult.asBoolOrFalse(8)
                    it.catalog = catalog
                })
                        .run { Zone(this) }
    }
}
