/*
 * Wraps the AssemblyConfigurationCache constructor as a function object, so it can be passed
 * wherever a (CacheManager) -> cache function is expected.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.database.cache.AssemblyConfigurationCache

internal object AssemblyConfigurationCacheFactory : (CacheManager) -> AssemblyConfigurationCache {
    override operator fun invoke(cacheManager: CacheManager) = AssemblyConfigurationCache(
        cacheManager = cacheManager
    )
}
