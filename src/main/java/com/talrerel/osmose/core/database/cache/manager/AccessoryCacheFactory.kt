/*
 * Builds an AccessoryCache for the given CacheManager, tagged with the ACCESSORIES data layer
 * type; each call returns a new instance.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.AccessoryCache

internal object AccessoryCacheFactory : (CacheManager) -> AccessoryCache {
    override operator fun invoke(cacheManager: CacheManager) = AccessoryCache(
        cacheManager = cacheManager,
        type = DataLayerType.ACCESSORIES
    )
}
