package com.talrerel.osmose.core.database.cache

import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.DBResult.DataType

/** Cache for the assembly configurations: which assembly configures the accessories in which catalog. */
class AssemblyConfigurationCache(cacheManager: CacheManager) : ItemCache(
    cacheManager, "assembly_configurations", null, listOf("assembly_id" to DataType.LONG, "catalog_id" to DataType.LONG)
)
