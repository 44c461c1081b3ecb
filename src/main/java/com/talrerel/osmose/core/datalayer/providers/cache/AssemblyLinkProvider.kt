package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

/**
 * Reads the links between assemblies and the accessories they hold.
 */
interface AssemblyLinkProvider {
    /** One row: the number of accessories linked to the assembly. */
    fun accessoryCount(assemblyId: Long): DataResult

    /** The accessories linked to the assembly, by position: id, name, reference, catalog id, family, position. */
    fun accessoriesOf(assemblyId: Long): DataResult
}
