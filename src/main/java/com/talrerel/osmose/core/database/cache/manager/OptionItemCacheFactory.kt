/*
 * Builds an OptionItemCache bound to the given CacheManager and the OPTION_ITEMS data layer type,
 * as a new instance per call.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.OptionItemCache

internal object OptionItemCacheFactory : (CacheManager) -> OptionItemCache {
    override fun invoke(cacheManager: CacheManager) = OptionItemCache(
        cacheManager = cacheManager,
        type = DataLayerType.OPTION_ITEMS
    )
}
