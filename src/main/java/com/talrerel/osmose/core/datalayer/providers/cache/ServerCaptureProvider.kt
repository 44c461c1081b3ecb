/*
 * Returns a DataResult ordered by the given SortingOrder. The capture id and the set of category
 * ids are both Guava Optionals, and either one may be absent.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder

interface ServerCaptureProvider {
    fun resultsFor(
        serverCaptureId: Optional<Long>,
        categoryIds: Optional<Set<Long>>,
        sorting: SortingOrder
    ): DataResult
}
