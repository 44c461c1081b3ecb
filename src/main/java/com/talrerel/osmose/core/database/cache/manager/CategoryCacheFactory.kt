/*
 * Builds a CategoryCache bound to the given CacheManager and fixed to the CATEGORIES data layer
 * type, one new instance per call.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.CategoryCache

internal object CategoryCacheFactory : (CacheManager) -> CategoryCache {
    override operator fun invoke(cacheManager: CacheManager) = CategoryCache(
        cacheManager = cacheManager,
        type = DataLayerType.CATEGORIES
    )
}
