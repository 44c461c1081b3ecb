/*
 * Builds a PPOICache from the given CacheManager alone, passing no data layer type.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.database.cache.PPOICache

internal object PPOICacheFactory : (CacheManager) -> PPOICache {
    override operator fun invoke(cacheManager: CacheManager) = PPOICache(cacheManager = cacheManager)
}
