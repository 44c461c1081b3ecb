/*
 * Returns a DataResult for a single predefined project id.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface PredefinedProjectProvider {
    fun resultsFor(predefinedProjectId: Long): DataResult
}
