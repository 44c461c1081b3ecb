/*
 * Declares how callers read the cache state for a download mode, get the cache object for a cache
 * type, and empty caches.
 */
package com.talrerel.osmose.core.cache.factory

import com.google.common.base.Optional
import com.talrerel.osmose.core.database.cache._BaseCache
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import com.talrerel.osmose.core.tools.interfaces.Action1

interface CacheExternalInterface {
    fun state(
        downloadMode: DownloadMode,
        excludeIgnored: Boolean
    ): CacheState

    fun getCache(cacheType: CacheManager.Cache): _BaseCache

    /**
     * specificCacheToEmpty may be absent, and failures are meant to reach errorHandler.
     */
    fun empty(
        specificCacheToEmpty: Optional<CacheManager.Cache>,
        errorHandler: Action1<Throwable>
    )
}
