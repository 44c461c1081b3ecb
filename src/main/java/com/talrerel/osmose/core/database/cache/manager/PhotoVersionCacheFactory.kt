/*
 * Builds a PhotoVersionCache for the given CacheManager tagged PHOTO_VERSIONS; callers can still
 * write factory(manager) since invoke inherits operator status.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.PhotoVersionCache

internal object PhotoVersionCacheFactory : (CacheManager) -> PhotoVersionCache {
    override fun invoke(cacheManager: CacheManager) = PhotoVersionCache(
        cacheManager = cacheManager,
        type = DataLayerType.PHOTO_VERSIONS
    )
}
