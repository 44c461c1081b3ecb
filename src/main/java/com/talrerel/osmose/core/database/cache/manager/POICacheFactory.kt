/*
 * Creates a new POICache bound to the supplied CacheManager on each invocation.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.database.cache.POICache

internal object POICacheFactory : (CacheManager) -> POICache {
    override operator fun invoke(cacheManager: CacheManager) = POICache(cacheManager = cacheManager)
}
