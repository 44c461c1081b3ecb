/*
 * Contract for getting a structure's DataResult by id and purging unused structures.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface StructureProvider {
    fun resultFor(structureId: Long): DataResult

    fun deleteUnusedStructures()
}
