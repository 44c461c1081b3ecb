/*
 * Builds a PriceConfigurationCache for the given CacheManager with the PRICE_CONFIGURATIONS data
 * layer type, returning a new instance each time the object is invoked.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.PriceConfigurationCache

internal object PriceConfigurationCacheFactory : (CacheManager) -> PriceConfigurationCache {
    override operator fun invoke(cacheManager: CacheManager) = PriceConfigurationCache(
        cacheManager = cacheManager,
        type = DataLayerType.PRICE_CONFIGURATIONS
    )
}
