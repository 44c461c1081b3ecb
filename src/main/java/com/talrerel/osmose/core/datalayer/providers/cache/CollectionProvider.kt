/*
 * Returns one DataResult for several collection ids and can delete unused collections.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface CollectionProvider {
    fun resultFor(collectionIds: Collection<Long>): DataResult
    fun deleteUnusedCollections()
}
