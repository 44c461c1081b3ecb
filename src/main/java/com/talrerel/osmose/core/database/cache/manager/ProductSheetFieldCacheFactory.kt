/*
 * Builds a ProductSheetFieldCache for the given CacheManager with the PRODUCT_SHEET_FIELDS data
 * layer type, creating a fresh instance on every call.
 */
package com.talrerel.osmose.core.database.cache.manager

import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.database.cache.ProductSheetFieldCache

internal object ProductSheetFieldCacheFactory : (CacheManager) -> ProductSheetFieldCache {
    override fun invoke(cacheManager: CacheManager) = ProductSheetFieldCache(
        cacheManager = cacheManager,
        type = DataLayerType.PRODUCT_SHEET_FIELDS
    )
}
