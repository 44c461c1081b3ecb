/*
 * Builds a LangCache for the given CacheManager using the LANGS data layer type, with a new
 * instance created per call.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.LangCache

internal object LangCacheFactory : (CacheManager) -> LangCache {
    override operator fun invoke(cacheManager: CacheManager) = LangCache(
        cacheManager = cacheManager,
        type = DataLayerType.LANGS
    )
}
