package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

/**
 * Reads categories out of the catalog cache, in the column order CategoryData extracts them.
 */
interface CategoryProvider {
    /** The categories a furniture belongs to, in the order the furniture lists them. */
    fun categoriesOfFurniture(furnitureId: Long): DataResult

    fun categoryById(categoryId: Long): DataResult

    fun categoryByName(name: String): DataResult

    /** The categories of the catalog under the parent (its root categories for a null parent), by position. */
    fun categoriesOf(catalogId: Long, parentId: Long?): DataResult
}
