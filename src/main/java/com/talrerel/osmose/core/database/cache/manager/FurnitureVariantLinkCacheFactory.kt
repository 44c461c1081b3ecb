/*
 * Builds a FurnitureVariantLinkCache for the given CacheManager, tagged FURNITURE_VARIANT_LINKS;
 * as a (CacheManager) -> cache function it can be called directly as factory(manager).
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.FurnitureVariantLinkCache

internal object FurnitureVariantLinkCacheFactory :
    (CacheManager) -> FurnitureVariantLinkCache {

    override operator fun invoke(cacheManager: CacheManager) = FurnitureVariantLinkCache(
        cacheManager = cacheManager,
        type = DataLayerType.FURNITURE_VARIANT_LINKS
    )
}
