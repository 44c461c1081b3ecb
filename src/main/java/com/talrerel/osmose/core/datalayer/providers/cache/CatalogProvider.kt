package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.util.Pair2

/**
 * Reads catalog rows, all of them, one by id, or the one an item of another table belongs to.
 */
interface CatalogProvider {
    /** The tables whose rows name the catalog they belong to. */
    enum class ForeignKeyType(val tableName: String) {
        CATEGORIES("categories")
    }

    fun query(catalogId: Optional<Long>, foreignKey: Optional<Pair2<ForeignKeyType, Long>>): DataResult
}
