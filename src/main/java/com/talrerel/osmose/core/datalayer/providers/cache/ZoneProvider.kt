package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder

/**
 * Reads the zones (the shade targets of the models) out of the catalog cache.
 */
interface ZoneProvider {
    /**
     * The zones of the dressings linked to the models of the fileables: id, name, guidance,
     * material ids, position, overridable, filterable, auto apply everywhere, auto add on theme,
     * then the fileable id and the dressing id.
     */
    fun zonesOfFileables(fileableType: String, fileableIds: Collection<*>, dressingIds: Collection<*>, sorting: SortingOrder): DataResult

    /** The zones of the given ids, in the first nine columns of [zonesOfFileables]. */
    fun zonesByIds(zoneIds: Collection<Long>): DataResult
}
