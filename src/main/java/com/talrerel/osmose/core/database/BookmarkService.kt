package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.cache.factory.CacheExternalInterface

/**
 * What the download and the screens reach of the databases through one name.
 */
object BookmarkService {
    /** The catalog cache, as the download fills and empties it. */
    @JvmStatic
    val cacheExternalInterface: CacheExternalInterface
        get() = Database.cache()
}
