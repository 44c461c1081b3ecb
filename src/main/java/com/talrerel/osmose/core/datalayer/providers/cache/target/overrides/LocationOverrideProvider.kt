/*
 * Contract returning location overrides as a DataResult for target ids sharing one target type.
 */
package com.talrerel.osmose.core.datalayer.providers.cache.target.overrides

import com.talrerel.osmose.core.cache.DataResult

interface LocationOverrideProvider {
    fun databaseResultFor(targetType: String, targetIds: Set<Long>) : DataResult
}
