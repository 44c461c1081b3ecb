/*
 * Contract for looking up shades as a DataResult from an optional shade id, a configuration, a
 * part instance, search output, a request type and a sort order, plus a purge of unused shades.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

interface ShadeProvider {
    fun databaseResultFor(
        shadeId: Optional<Long>,
        target: Configuration,
        instance: PartInstance,
        shadeSearch: ShadeSearch.ShadeSearchOutput,
        requestType: ShadeRequestType,
        sorting: SortingOrder
    ): DataResult

    fun deleteUnusedShades()

    /**
     * Passed as requestType to databaseResultFor to pick one of three result kinds.
     */
    enum class ShadeRequestType { CLASSIC, FOR_COUNT, IDS_ONLY }
}
