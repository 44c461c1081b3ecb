/*
 * Builds an OptionCache for the given CacheManager with the OPTIONS data layer type; invoke keeps
 * operator status from the function type it overrides.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.OptionCache

internal object OptionCacheFactory : (CacheManager) -> OptionCache {
    override fun invoke(cacheManager: CacheManager) = OptionCache(
        cacheManager = cacheManager,
        type = DataLayerType.OPTIONS
    )
}
