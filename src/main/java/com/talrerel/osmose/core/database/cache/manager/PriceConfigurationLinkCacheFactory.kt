/*
 * Builds a PriceConfigurationLinkCache bound to the given CacheManager and tagged
 * PRICE_CONFIGURATION_LINKS, a different data layer type from the one
 * PriceConfigurationCacheFactory passes.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.PriceConfigurationLinkCache

internal object PriceConfigurationLinkCacheFactory :
    (CacheManager) -> PriceConfigurationLinkCache {

    override operator fun invoke(cacheManager: CacheManager) = PriceConfigurationLinkCache(
        cacheManager = cacheManager,
        type = DataLayerType.PRICE_CONFIGURATION_LINKS
    )
}
