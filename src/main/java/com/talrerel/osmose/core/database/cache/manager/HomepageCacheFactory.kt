/*
 * Creates a new HomepageCache bound to the given CacheManager whenever this singleton is invoked.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.database.cache.HomepageCache

internal object HomepageCacheFactory : (CacheManager) -> HomepageCache {
    override operator fun invoke(cacheManager: CacheManager) =
        HomepageCache(cacheManager = cacheManager)
}
