/*
 * Builds an EcolixConfigurationMatchingCache from the given CacheManager, passed positionally as
 * its first constructor argument; no data layer type is supplied here.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.database.cache.EcolixConfigurationMatchingCache

internal object EcolixConfigurationMatchingCacheFactory :
    (CacheManager) -> EcolixConfigurationMatchingCache {

    override operator fun invoke(cacheManager: CacheManager) =
        EcolixConfigurationMatchingCache(cacheManager)
}
