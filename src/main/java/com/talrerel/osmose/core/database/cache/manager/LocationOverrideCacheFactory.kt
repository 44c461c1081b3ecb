/*
 * Builds a LocationOverrideCache with the TARGET_OVERRIDES data layer type, which this cache's
 * constructor takes through a parameter named dataLayer rather than type.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.target.overrides.LocationOverrideCache

internal object LocationOverrideCacheFactory : (CacheManager) -> LocationOverrideCache {
    override fun invoke(cacheManager: CacheManager) = LocationOverrideCache(
        cacheManager = cacheManager,
        dataLayer = DataLayerType.TARGET_OVERRIDES
    )
}
