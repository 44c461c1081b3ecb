/*
 * Builds a PredefinedProjectCache bound to the given CacheManager and the PREDEFINED_PROJECT data
 * layer type; the singleton holds no state, so one shared instance serves every caller.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.PredefinedProjectCache

internal object PredefinedProjectCacheFactory : (CacheManager) -> PredefinedProjectCache {
    override operator fun invoke(cacheManager: CacheManager) = PredefinedProjectCache(
        cacheManager = cacheManager,
        type = DataLayerType.PREDEFINED_PROJECT
    )
}
