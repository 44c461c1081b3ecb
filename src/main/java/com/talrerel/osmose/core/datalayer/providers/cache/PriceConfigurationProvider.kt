/*
 * Returns a DataResult for a single price configuration id.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface PriceConfigurationProvider {
    fun resultFor(priceConfigurationId: Long): DataResult
}
