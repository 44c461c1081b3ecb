/*
 * Reads shade category data and, in a separate call, returns the category ids for a collection of
 * shade ids.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface ShadeCategoryProvider {
    /**
     * Every filter defaults to null, so a caller passes only the id, references or parent it
     * needs.
     */
    fun categoryData(
        shadeCategoryId: Long? = null,
        shadeCategoryRef: List<String>? = null,
        parentId: Long? = null
    ): DataResult

    fun categoryIdsFromShadeIds(shadeIds: Collection<Long>): DataResult
}
