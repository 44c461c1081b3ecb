/*
 * Creates a FurnitureVariantCache from the supplied CacheManager only; unlike several sibling
 * factories, no data layer type is passed.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.database.cache.FurnitureVariantCache

internal object FurnitureVariantCacheFactory : (CacheManager) -> FurnitureVariantCache {
    override operator fun invoke(cacheManager: CacheManager) = FurnitureVariantCache(
        cacheManager = cacheManager
    )
}
