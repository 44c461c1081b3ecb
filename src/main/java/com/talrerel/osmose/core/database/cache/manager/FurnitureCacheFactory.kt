/*
 * Builds a FurnitureCache bound to the given CacheManager and the FURNITURES data layer type,
 * returning a fresh instance on each invocation.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.FurnitureCache

internal object FurnitureCacheFactory : (CacheManager) -> FurnitureCache {
    override operator fun invoke(cacheManager: CacheManager) = FurnitureCache(
        cacheManager = cacheManager,
        type = DataLayerType.FURNITURES
    )
}
