package com.talrerel.osmose.core.database.cache

import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.DBResult.DataType

/**
 * Cache for the accessories an assembly places on furniture: their catalog, name, reference and
 * family (the assembly theme links read the reference and family with them), position and internal
 * reference.
 */
class AccessoryCache(cacheManager: CacheManager, type: DataLayer.DataLayerType) : ItemCache(
    cacheManager, "accessories", type, listOf(
        "catalog_id" to DataType.LONG, "name" to DataType.STRING, "reference" to DataType.STRING,
        "family" to DataType.STRING, "position" to DataType.LONG, "internal_reference" to DataType.STRING
    )
)
