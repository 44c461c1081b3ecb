/*
 * Returns a DataResult for a collection of product sheet field ids. It also takes a catalog id,
 * held in a Guava Optional that may be absent.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult

interface ProductSheetFieldProvider {
    fun resultsFor(
        catalogId: Optional<Long>,
        productSheetFieldIds: Collection<Long>
    ): DataResult
}
