/*
 * Returns one database DataResult that covers a collection of furniture ids.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface FurnitureVariantLinkProvider {
    fun databaseResultFor(furnitureIds: Collection<Long>): DataResult
}
