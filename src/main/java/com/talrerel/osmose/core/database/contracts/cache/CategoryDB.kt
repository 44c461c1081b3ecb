/*
 * Builds three separate ascending index statements for the categories table once, on first access;
 * each covers only one column, so none of them acts as a composite index for combined filters.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder.OrderBy

object CategoryDB {
    @JvmStatic
    val SQL_CREATE_INDEX_1: String = ContractHelper.createIndex(
        "categories",
        OrderBy.ASC,
        "parent_id"
    )

    @JvmStatic
    val SQL_CREATE_INDEX_2: String = ContractHelper.createIndex(
        "categories",
        OrderBy.ASC,
        "catalog_id"
    )

    @JvmStatic
    val SQL_CREATE_INDEX_3: String = ContractHelper.createIndex(
        "categories",
        OrderBy.ASC,
        "main_category"
    )
}
