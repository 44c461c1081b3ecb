/*
 * Holds an ascending index over furniture_variants_link on variant_id then furniture_id, produced
 * by ContractHelper.createIndex.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder

object FurnitureVariantLinksDB {
    @JvmStatic
    val SQL_CREATE_INDEX = ContractHelper.createIndex(
            "furniture_variants_link", SQLBuilder.OrderBy.ASC, "variant_id", "furniture_id")

}
