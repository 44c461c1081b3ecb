package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder

/**
 * Reads the assembly locations: the places an assembly offers its accessories on a fileable
 * (female locations), and the places an accessory fits in (male locations).
 */
interface AssemblyLocationProvider {
    /**
     * The female locations of the assemblies on the fileables: id, catalog id, name, guidance,
     * zones guidance, location tab, zones tab, internal id, tags, position, overridable,
     * filterable, auto apply everywhere, auto add on theme, removable, rotatable, allow parent
     * rotation, allow shade panel, then the fileable id and the assembly id.
     */
    fun assemblyLocationsOfFileables(fileableType: String, fileableIds: Collection<*>, assemblyIds: Collection<*>, sorting: SortingOrder): DataResult

    /** The locations of the given ids, in the first eighteen columns of [assemblyLocationsOfFileables]. */
    fun assemblyLocationsByIds(locationIds: Collection<Long>): DataResult

    /** The male locations of the fileables: location id, tags, fileable id. */
    fun rowsOfFileable(fileableType: String, fileableIds: Collection<Long>): DataResult
}
