/*
 * Builds an EcolixOptionCache for the given CacheManager with the ECOLIX_OPTIONS data layer type;
 * the stateless singleton can be shared and invoked repeatedly.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.EcolixOptionCache

internal object EcolixOptionCacheFactory : (CacheManager) -> EcolixOptionCache {
    override operator fun invoke(cacheManager: CacheManager) = EcolixOptionCache(
        cacheManager = cacheManager,
        type = DataLayerType.ECOLIX_OPTIONS
    )
}
