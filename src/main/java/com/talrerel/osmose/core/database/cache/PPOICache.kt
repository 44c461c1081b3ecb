package com.talrerel.osmose.core.database.cache

import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.DBResult.DataType

/** Cache for the photo points of information of a catalog: their names. */
class PPOICache(cacheManager: CacheManager) : ItemCache(
    cacheManager, "ppois", null, listOf("catalog_id" to DataType.LONG, "name" to DataType.STRING)
)
