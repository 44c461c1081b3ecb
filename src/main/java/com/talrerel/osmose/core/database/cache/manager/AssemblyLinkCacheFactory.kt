/*
 * Creates a new AssemblyLinkCache bound to the supplied CacheManager each time this singleton is
 * invoked.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.database.cache.AssemblyLinkCache

internal object AssemblyLinkCacheFactory : (CacheManager) -> AssemblyLinkCache {
    override operator fun invoke(cacheManager: CacheManager) =
        AssemblyLinkCache(cacheManager = cacheManager)
}
