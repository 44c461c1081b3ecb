/*
 * Supplies one composite ascending index on ecolix_configuration_matching over furniture_id then
 * theme_id, usable for lookups by furniture_id alone or by both columns.
 */
package com.talrerel.osmose.core.database.contracts.cache

import com.talrerel.osmose.core.database.contracts.ContractHelper
import com.talrerel.osmose.core.database.utils.SQLBuilder.OrderBy

object EcolixConfigurationMatchingDB {
    @JvmStatic
    val SQL_CREATE_INDEX: String = ContractHelper.createIndex(
        "ecolix_configuration_matching",
        OrderBy.ASC,
        "furniture_id",
        "theme_id"
    )
}
